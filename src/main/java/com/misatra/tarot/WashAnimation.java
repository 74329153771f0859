/*
 * Works as a chain of steps: each time card 0's animation ends, onAnimationEnd starts the next
 * move for every card and advances the step. Step 0 attaches this listener to card 0's animator,
 * so the first call starts the chain, and each later call comes when card 0 finishes its 400 ms
 * move.
 */
package com.misatra.tarot;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.misatra.util.DisplayUtil;

/**
 * Washes the cards: the five card views slide to random places on the cloth four times, then
 * gather back into the deck. The end of card 0's animation drives each step.
 */
class WashAnimation implements Animator.AnimatorListener {
	private int step = 0;
	final ShuffleAct activity;

	WashAnimation(ShuffleAct act) {
		activity = act;
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (step == 0)
			activity.cardViews.get(0).animate().setListener(this);
		if (step < 5) {
			for (ImageView iv : activity.cardViews) {
				iv.setVisibility(View.VISIBLE);
				// The last step returns every card to the deck
				boolean back = (step == 4);
				// Random offsets are centred on zero, with y measured from translateOffset; on
				// step 4 every card returns to x 0, y translateOffset and rotation 0.
				iv.animate().translationX(back ? 0 : DisplayUtil.dp(DisplayUtil.random(200) - 100))
					.translationY(DisplayUtil.dp(activity.translateOffset + (back ? 0 : DisplayUtil.random(120) - 60)))
					.rotation(back ? 0 : DisplayUtil.random(360) - 180).setStartDelay(0).setDuration(400);
			}
		} else if (step == 5) {
			// Step 5 runs when the gather move ends: the listener is removed so later animations
			// of card 0 don't re-enter, and stage 0 lets the click listeners start a new
			// animation.
			activity.cardViews.get(0).animate().setListener(null);
			activity.stage = 0;
			activity.setButtonsEnabled(true);
		}
		// step is never reset, so calls after step 5 change nothing; each wash needs a new
		// WashAnimation.
		step += 1;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
