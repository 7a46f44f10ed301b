/*
 * Draws a back arrow as a plain view whose background image depends on the layout direction.
 * Right-to-left locales get the mirrored drawable and all others get the normal one. The choice is
 * made once in the constructor, so a later direction change does not swap the image.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public class CustomBackIcon extends View {

    private Context context;

    public CustomBackIcon(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyBackground(context);
    }

    private void applyBackground(Context context) {
        this.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (isRtl(context)) {
            // Is RTL
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackground(ContextCompat.getDrawable(context, R.drawable.back_rtl));
            } else {
                this.setBackgroundResource(R.drawable.back_rtl);
            }
        } else {
            // Is LTR
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackground(ContextCompat.getDrawable(context, R.drawable.back));
            } else {
                this.setBackgroundResource(R.drawable.back);
            }
        }
    }

    private boolean isRtl(Context context) {
        // Layout direction can only be read from API 17 on. Older versions always count as
        // left-to-right and get the normal arrow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        return false;
    }
}
