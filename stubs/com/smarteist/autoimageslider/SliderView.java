/*
 * Stand-in for com.smarteist.autoimageslider.SliderView of the Android Image Slider library
 * (com.smarteist:autoimageslider), which is not served. It holds only what LessonDetailActivity
 * calls: the adapter's pages on a ViewPager that turns by itself, with a row of indicator dots.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows the adapter's pages on a plain ViewPager, turning one page every four seconds and drawing
 * one dot per page along the bottom. The turning starts when setAutoCycleDirection is called and
 * stops when the view is detached.
 */
public class SliderView extends FrameLayout {
    public static final int AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;
    private static final long CYCLE_DELAY = 4000;

    private final ViewPager viewPager;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.WHITE, unselectedColor = Color.GRAY;
    private boolean forward = true;

    /**
     * Turns one page, forwards up to the last page and then backwards to the first.
     */
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int current = viewPager.getCurrentItem();
                if (current == count - 1) forward = false;
                else if (current == 0) forward = true;
                viewPager.setCurrentItem(forward ? current + 1 : current - 1);
            }
            postDelayed(this, CYCLE_DELAY);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        viewPager.setAdapter(adapter);
        // The dots are drawn here, not by the pager, so a new page count must redraw them.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                invalidate();
            }
        });
    }

    /**
     * Starts the turning, back and forth: the direction LessonDetailActivity sets.
     */
    public void setAutoCycleDirection(int direction) {
        // The direction argument is ignored, so this stub always turns back and forth, unlike the
        // library, which follows each of its direction constants.
        removeCallbacks(cycle);
        postDelayed(cycle, CYCLE_DELAY);
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    /**
     * One dot per page, centred along the bottom edge, the current page's in the selected colour.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        float radius = 4 * getResources().getDisplayMetrics().density;
        float x = getWidth() / 2f - (count - 1) * 2 * radius;
        float y = getHeight() - 3 * radius;
        for (int i = 0; i < count; i++) {
            indicatorPaint.setColor(i == viewPager.getCurrentItem() ? selectedColor : unselectedColor);
            canvas.drawCircle(x + i * 4 * radius, y, radius, indicatorPaint);
        }
    }
}
