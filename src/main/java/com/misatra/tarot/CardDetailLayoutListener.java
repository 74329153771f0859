/*
 * Runs once after the layout is measured, passes its size to the activity, lays out and shows the
 * first card, and can restart the card rotation.
 */
package com.misatra.tarot;

import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;

class CardDetailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final CardDetailAct activity;
    private final boolean resetRotation;
    private final AbsoluteLayout layout;

    CardDetailLayoutListener(CardDetailAct activity, AbsoluteLayout layout, boolean resetRotation) {
        this.activity = activity;
        this.layout = layout;
        this.resetRotation = resetRotation;
    }

    @Override
    public void onGlobalLayout() {
        // Only want to do this once
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        // Lay out the cards
        activity.viewWidth = layout.getWidth();
        activity.viewHeight = layout.getHeight();
        // The width and height are stored before layoutCards and showCard run.
        activity.layoutCards();

        // Show the card
        activity.showCard(0);

        // Reset the card rotation
        if (resetRotation) {
            // Clearing rotating and zeroing the angle puts the card at rest before animateRotation
            // starts.
            activity.rotating = false;
            activity.cardView.setRotation(0);
            activity.animateRotation();
        }
    }
}
