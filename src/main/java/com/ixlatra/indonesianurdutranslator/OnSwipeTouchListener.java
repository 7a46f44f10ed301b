/*
 * Hands every touch event to a GestureDetector, whose anonymous listener claims the down event and
 * judges the fling at its end. onFling compares the start and end points of the gesture. The
 * horizontal distance must be larger than the vertical one and more than SWIPE_DISTANCE, and the
 * horizontal speed must be above SWIPE_VELOCITY. The sign of dx then picks the direction.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling on the view into onSwipeLeft or onSwipeRight. Callers override the
 * two methods; a mostly vertical or short, slow movement calls neither.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * The distance is in pixels and the speed in pixels per second. Both are compared with
     * absolute values.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what makes the view receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    // Example: a move from x 50 to x 300 while y changes by 40 gives dx 250, which
                    // is a right swipe if the speed passes 100.
                    if (dx > 0)
                        onSwipeRight();
                    else
                        onSwipeLeft();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned, so the event counts as handled whenever the detector
        // used it.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
