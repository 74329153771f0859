/*
 * Runs a deal animation on a ShuffleAct's five card views as a chain of end callbacks, with step
 * recording which callback is due. Step 0 attaches this listener to all five cards and flies cards
 * 4 and 3 out to the sides. Steps 1 and 2 pin them there and start cards 1 and 2 dropping onto the
 * pile. Step 3 repeats until remaining runs out, and steps 4 to 6 settle the last cards, detach
 * the listener and re-enable the buttons.
 */
package com.misatra.tarot;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.misatra.util.DisplayUtil;

class DealAnimListener implements Animator.AnimatorListener {
	public int remaining;
	private int step=0;
	private int offsetX, offsetY;
	final ShuffleAct dealAct;

	DealAnimListener(ShuffleAct act) {
		dealAct = act;
	}
	
	/**
	 * Cuts step 3 short: an odd count becomes 1, so exactly one more card 2 drop happens, while an
	 * even count jumps straight to step 4. Outside step 3 it does nothing.
	 */
	public void selectBranch() {
		if (step == 3) {
			if ((remaining & 0x01) == 1) {
				remaining = 1;
			} else {
				step = 4;
			}
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Each end event from any listened card advances step, so a step that starts two
		// animations is followed by two callbacks.
		switch(step) {
		case 0:
			//
			// Start deal animation
	        for (int i=0; i<5; i++) {
	        	ImageView iv = dealAct.cardViews.get(i);
	        	iv.animate().setListener(this);
	        }
	        offsetX = DisplayUtil.dp(100);
	        // Example: portrait, translateOffset 300 gives dpToPx(100); landscape on a small
	        // screen gives dpToPx(180).
	        offsetY = DisplayUtil.dp(dealAct.translateOffset-(dealAct.landscape && !DisplayUtil.isTablet ? 120 : 200));
	        dealAct.cardViews.get(4).animate().translationX(offsetX).translationY(offsetY).rotationY(60).setDuration(800);
	        dealAct.cardViews.get(3).animate().translationX(-offsetX).translationY(offsetY).rotationY(-60).setDuration(800).setStartDelay(300);
	        dealAct.cardViews.get(2).setVisibility(View.INVISIBLE);
	        dealAct.cardViews.get(1).setVisibility(View.INVISIBLE);
	        dealAct.cardViews.get(0).setVisibility(View.INVISIBLE);
			break;
		case 1:
			ImageView iv = dealAct.cardViews.get(4);
			iv.setTranslationX(offsetX);
			iv.setTranslationY(offsetY);
			iv.setRotationY(60.0f);
			break;
		case 2:
			iv = dealAct.cardViews.get(4);
			iv.setTranslationX(-offsetX);
			iv.setTranslationY(offsetY);
			iv.setRotationY(-60.0f);
			iv = dealAct.cardViews.get(3);
			iv.setTranslationX(offsetX);
			iv.setTranslationY(offsetY);
			iv.setRotationY(60.0f);
			iv = dealAct.cardViews.get(1);
			iv.setTranslationX(offsetX);
			iv.setTranslationY(offsetY);
			iv.setRotationY(60.0f);
			iv.setVisibility(View.VISIBLE);
			iv.animate().translationX(0).translationY(DisplayUtil.dp(dealAct.translateOffset)).rotationY(0).setDuration(400);
			iv = dealAct.cardViews.get(2);
			iv.setTranslationX(-offsetX);
			iv.setTranslationY(offsetY);
			iv.setRotationY(-60.0f);
			iv.setVisibility(View.VISIBLE);
			iv.animate().translationX(0).translationY(DisplayUtil.dp(dealAct.translateOffset)).rotationY(0)
				.setDuration(400).setStartDelay(200);
			
			// Prepare remaining steps
			remaining = 40;
			break;
		case 3:
		    dealAct.cardViews.get(0).setVisibility(View.VISIBLE);
			// Odd counts drop card 2 from the left and even counts drop card 1 from the right.
			// setStartDelay(0) clears the 200 ms delay that card 2's animator kept from step 2.
			if ((remaining&0x01) > 0) {
				iv = dealAct.cardViews.get(2);
				iv.setTranslationX(-offsetX);
				iv.setTranslationY(offsetY);
				iv.setRotationY(-60.0f);
				iv.animate().translationX(0).translationY(DisplayUtil.dp(dealAct.translateOffset)).rotationY(0)
					.setDuration(400).setStartDelay(0);
			} else {
				iv = dealAct.cardViews.get(1);
				iv.setTranslationX(offsetX);
				iv.setTranslationY(offsetY);
				iv.setRotationY(60.0f);
				iv.animate().translationX(0).translationY(DisplayUtil.dp(dealAct.translateOffset)).rotationY(0).setDuration(400);
			}
			
			// Returning skips the step increment, so the loop stays in step 3: from 40 it deals 40
			// drops, starting with card 1.
			if (--remaining>0) {
				return;
			}
			break;
		case 4:
			//
			// Stop when there are no more cards to deal
			//
			dealAct.cardViews.get(3).animate().translationX(0).translationY(DisplayUtil.dp(dealAct.translateOffset)).rotationY(0).setDuration(400);
			break;
		case 5:
			//
			// Stop when there are no more cards to deal
			//
			dealAct.cardViews.get(4).animate().translationX(0).translationY(DisplayUtil.dp(dealAct.translateOffset)).rotationY(0).setDuration(400);
			break;
		case 6:
			for (int i=0; i<5; i++) {
				ImageView card = dealAct.cardViews.get(i);
	        	card.animate().setListener(null);
			}
			dealAct.riffleAnimation = null;

			dealAct.stage = 0;
			dealAct.setButtonsEnabled(true);					
			break;
		default:
			break;
		}
		step += 1;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

}
