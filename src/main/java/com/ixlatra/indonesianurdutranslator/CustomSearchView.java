/*
 * Restyles the platform SearchView once, in its constructor. It looks up the SearchView's internal
 * child views by their framework ids and changes them directly. It caps the width relative to the
 * screen, hides the small magnifier and swaps in a custom close icon, cursor and plate background.
 * It also places a tinted search icon inside the hint text. The static getScreenWidth helper
 * supplies the screen width for the cap.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import java.lang.reflect.Field;

public class CustomSearchView extends SearchView {

    private Context context;

    /**
     * Returns the whole display width in raw pixels from the display metrics, not the width of
     * this view.
     */
    public static int getScreenWidth(final Context context) {
        // screen width
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public CustomSearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        styleSearchView();
    }

    private void styleSearchView() {
        // For example, a 1080 px screen and an offset dimension of 96 px cap the box at 984 px.
        // getDimension already returns pixels, and the cast drops any fraction.
        int searchWidth = getScreenWidth(context) - (int) getResources().getDimension(R.dimen.offset_search_box);
        // Limit the width to the screen width minus an offset
        this.setMaxWidth(searchWidth);

        // Look up the ids of the search view's internal views
        int searchSmallIconId = context.getResources().getIdentifier("android:id/search_mag_icon", null, null);
        // Fully qualified "android:id/..." names resolve to the framework's own ids. The calls
        // below assume each of these views exists in this SearchView's layout.
        int searchHintId = context.getResources().getIdentifier("android:id/search_src_text", null, null);
        int closeButtonId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
        int searchPlateId = context.getResources().getIdentifier("android:id/search_plate", null, null);
        int editFrameId = context.getResources().getIdentifier("android:id/search_edit_frame",null,null);
        int searchBigIconId = context.getResources().getIdentifier("android:id/search_button", null, null);

        // Retrieve view from root view
        ImageView searchSmallIcon = this.findViewById(searchSmallIconId);
        View searchPlate = this.findViewById(searchPlateId);
        LinearLayout editFrame = this.findViewById(editFrameId);
        ImageView closeBtn = this.findViewById(closeButtonId);
        AutoCompleteTextView searchText = this.findViewById(searchHintId);
        ImageView searchBigIcon = this.findViewById(searchBigIconId);

        searchBigIcon.setColorFilter(ContextCompat.getColor(context, R.color.search_icon));
        // Set view drawable properties
        LinearLayout.LayoutParams closeBtnParams = new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.close_icon_width), (int) this.getResources().getDimension(R.dimen.search_icon_height));
        // Centres the fixed-size close button vertically in its row.
        closeBtnParams.gravity = Gravity.CENTER_VERTICAL;
        closeBtn.setLayoutParams(closeBtnParams);
        closeBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.close));

        // Set view drawable properties
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(0, 0);
        // Zero size plus GONE makes the magnifier take no room; the hint draws its own icon
        // instead.
        searchSmallIcon.setImageDrawable(null);
        searchSmallIcon.setLayoutParams(searchParams);
        searchSmallIcon.setVisibility(GONE);

        // Get pointer to private filed of that class
        Field field = null;
        try {
            // There is no public setter for the cursor drawable here, so the private resource
            // field is written by reflection. If the field is absent on a platform, the exception
            // is swallowed and the default cursor stays.
            field = TextView.class.getDeclaredField("mCursorDrawableRes");
            // Allow modification on the field
            field.setAccessible(true);
            field.set(searchText, R.drawable.cursor_search);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // A cursor change is not critical so we can ignore these errors
        }

        // Asks the keyboard not to offer emoticon input for this field.
        searchText.setPrivateImeOptions("disableEmoticonInput=true");
        // Suggestions drop down after a single typed character.
        searchText.setThreshold(1);
        TextViewCompat.setTextAppearance(searchText, R.style.SearchViewApperance);

        searchText.setHintTextColor(ContextCompat.getColor(context, R.color.search_hint_color));
        searchText.setIncludeFontPadding(false);
        searchText.setEllipsize(TextUtils.TruncateAt.END);

        Drawable searchDrawable = ContextCompat.getDrawable(context, R.drawable.ic_search);
        if (searchDrawable != null) {
            // The icon is sized to the text size in pixels so it lines up with the hint letters;
            // for example, 42 px text gives a 42 by 42 icon.
            int searchSize = (int) searchText.getTextSize();
            searchDrawable.setBounds(0, 0, searchSize, searchSize);
            searchDrawable.setColorFilter(ContextCompat.getColor(context, R.color.search_hint_color), PorterDuff.Mode.MULTIPLY);
        }

        // The span over range 0 to 1 replaces the first of the two spaces with the icon. The
        // second space keeps a gap before the hint text.
        SpannableStringBuilder spanStr = new SpannableStringBuilder("  ");
        spanStr.append(this.getResources().getString(R.string.search_hint_text));
        spanStr.setSpan(new ImageSpan(searchDrawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchText.setHint(spanStr);

        // Set view layout properties
        LinearLayout.LayoutParams searchFrame = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        // The edit frame and the plate are both stretched to fill their parents, so the custom
        // background covers the whole box.
        editFrame.setLayoutParams(searchFrame);


        LinearLayout.LayoutParams plateFrame = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        searchPlate.setLayoutParams(plateFrame);

        // setBackground exists from API 16, so older versions set the background from the resource
        // id instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            searchPlate.setBackground(ContextCompat.getDrawable(context, R.drawable.searchview_custom));
        } else {
            searchPlate.setBackgroundResource(R.drawable.searchview_custom);
        }
    }

}
