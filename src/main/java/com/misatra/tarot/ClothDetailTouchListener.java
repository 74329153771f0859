/*
 * Turns a finished drag on the cloth view into an action: a mostly horizontal swipe shifts the
 * cloth one step either way, and a mostly vertical swipe in either direction deals the cards.
 */
package com.misatra.tarot;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.misatra.util.DisplayUtil;

/**
 * Every event goes to the gesture detector first. On finger-up, the signed offsets touchOffsetX and
 * touchOffsetY are classified as a swipe.
 */
class ClothDetailTouchListener implements View.OnTouchListener {

    final ClothDetailAct activity;
    private final GestureDetector gestureDetector;
    private final int minSwipe;
    private final int maxDrift;

    ClothDetailTouchListener(ClothDetailAct activity,
                                    GestureDetector gestureDetector) {
        this.activity = activity;
        this.gestureDetector = gestureDetector;
        // Both thresholds are in dp, since offsets are divided by DisplayUtil.density before
        // comparing.
        minSwipe = 25;
        maxDrift = 30;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Handle gestures
        boolean ret = gestureDetector.onTouchEvent(event);

        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && activity.touchActive) {
            // Cleared first so each drag is judged only once.
            activity.touchActive = false;
            // Horizontal swipe
            if (Math.abs(activity.touchOffsetY) / DisplayUtil.density <= maxDrift
                    && Math.abs(activity.touchOffsetY) <= Math
                    .abs(activity.touchOffsetX) / 3) {
                // A horizontal swipe needs at most 30 dp of vertical drift and a vertical offset
                // within a third of the horizontal one; e.g. at density 2, touchOffsetX of -90 px
                // is 45 dp, over 25, so shiftCloth(-1) runs, while touchOffsetY of 10 px is 5 dp
                // and within 30, a third of 90.
                if (-activity.touchOffsetX / DisplayUtil.density > minSwipe) { // swipe left
                    activity.shiftCloth(-1);
                    return true;
                } else if (activity.touchOffsetX / DisplayUtil.density > minSwipe) {
                    activity.shiftCloth(1);
                    return true;
                }
            }

            // Vertical swipe
            if (Math.abs(activity.touchOffsetX) / DisplayUtil.density <= maxDrift
                    && Math.abs(activity.touchOffsetX) <= Math
                    .abs(activity.touchOffsetY) / 3) {
                if ((-activity.touchOffsetY / DisplayUtil.density > minSwipe)
                        || activity.touchOffsetY / DisplayUtil.density > minSwipe) {
                    activity.dealCards();
                    return true;
                }
            }
        }

        // With no swipe, the gesture detector's result decides whether the event counts as
        // handled.
        return ret;
    }
}
