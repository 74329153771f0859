/*
 * Runs a cut animation on a ShuffleAct's card views as a chain of end callbacks, one step per
 * finished animation on a listened view. Card 4 first lays out three small piles: card 2 on the
 * right, card 3 in the middle and card 4 on the left. Steps 7 and 9 only set the stage and a
 * prompt, so the next step waits for another animation on a listened view to end. The piles chosen
 * in cutPicks are then gathered by card 4 in pick order, and all five cards return to the deck
 * pose.
 */
package com.misatra.tarot;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.misatra.util.DisplayUtil;

class ShuffleAnimListener implements Animator.AnimatorListener {
	private int step = 0;
	private int offsetX;
	private int targetY;
	private int startY;
	final ShuffleAct shuffleAct;

	ShuffleAnimListener(ShuffleAct act) {
		shuffleAct = act;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		switch (step) {
		case 0: // Tap Card to Pick
			for (int i = 0; i < 4; i++) {
				ImageView iv = shuffleAct.cardViews.get(i);
				iv.setVisibility(View.INVISIBLE);
			}
			ImageView cutCard = shuffleAct.cardViews.get(4);
			cutCard.animate().setListener(this);
			startY = 0;
			cutCard.animate().translationY(startY).setDuration(350);
			break;
		case 1: // Cut Stage 1
			shuffleAct.cardLayer.setRotationX(45.0f);
			cutCard = shuffleAct.cardViews.get(4);
			cutCard.setRotationX(0.0f);
			// Pile spacing is 30% of touchWidth. Piles sit at cutPick * offsetX - offsetX, so pick
			// 0 is left, 1 is the middle and 2 is the right.
			offsetX = (int) (shuffleAct.touchWidth * 0.3f);
			cutCard.animate().translationX(offsetX).setDuration(350);
			break;
		case 2:
			ImageView rightPile = shuffleAct.cardViews.get(2);
			rightPile.animate().setListener(this);
			rightPile.setTranslationX(offsetX);
			rightPile.setTranslationY(startY);
			rightPile.setRotationX(0.0f);
			rightPile.setVisibility(View.VISIBLE);
			targetY = DisplayUtil.dp(shuffleAct.translateOffsetAlt);
			rightPile.animate().scaleX(0.23f).scaleY(0.23f);
			rightPile.animate().translationY(targetY).setDuration(350);
			break;
		case 3:
			shuffleAct.cardViews.get(4).animate().translationX(0)
					.setDuration(350);
			break;
		case 4:
			ImageView middlePile = shuffleAct.cardViews.get(3);
			middlePile.animate().setListener(this);
			middlePile.setTranslationX(0);
			middlePile.setTranslationY(startY);
			middlePile.setRotationX(0.0f);
			middlePile.setVisibility(View.VISIBLE);
			middlePile.animate().scaleX(0.23f).scaleY(0.23f);
			middlePile.animate().translationY(targetY).setDuration(350);
			break;
		case 5:
			shuffleAct.cardViews.get(4).animate().translationX(-offsetX)
					.setDuration(350);
			break;
		case 6:
			cutCard = shuffleAct.cardViews.get(4);
			cutCard.animate().scaleX(0.23f).scaleY(0.23f);
			cutCard.animate().translationY(targetY).setDuration(350);
			break;
		case 7:
			shuffleAct.stage = 4;
			shuffleAct.setMessage("Pick a Pile");
			TarotApp.playSound("cut", 2);
			break;
		case 8: // Put Bottom Pile Away
			shuffleAct.stage = 5;
			shuffleAct.setMessage(null);
			// 4 - cutPick maps a pick to its view: 0 gives card 4, 1 gives card 3 and 2 gives card
			// 2. The chosen pile is lifted to scale 0.3 at startY.
			ImageView firstPile = shuffleAct.cardViews.get(4 - shuffleAct.cutPicks[0]);
			firstPile.animate().scaleX(0.3f).scaleY(0.3f);
			firstPile.animate().translationY(startY).setDuration(350);
			break;
		case 9: // Pick Middle Pile
			shuffleAct.stage = 6;
			shuffleAct.setMessage("Pick Another Pile");
			break;
		case 10: // Put Middle Pile Away
			shuffleAct.stage = 7;
			shuffleAct.setMessage(null);
			//
			// Unusual: have to move the cut card around to show where they're
			// located!
			//
			if (shuffleAct.cutPicks[0] != 0) {
				firstPile = shuffleAct.cardViews
						.get(4 - shuffleAct.cutPicks[0]);
				firstPile.setScaleX(0.23f);
				firstPile.setScaleY(0.23f);
				firstPile.setTranslationY(targetY);

				cutCard = shuffleAct.cardViews.get(4);
				cutCard.setScaleX(0.3f);
				cutCard.setScaleY(0.3f);
				cutCard.setTranslationY(startY);
				cutCard.setTranslationX(shuffleAct.cutPicks[0] * offsetX - offsetX);
			}

			ImageView secondPile = shuffleAct.cardViews.get(3);
			secondPile.setTranslationX(shuffleAct.cutPicks[1] * offsetX - offsetX);
			ImageView thirdPile = shuffleAct.cardViews.get(2);
			thirdPile.setTranslationX(shuffleAct.cutPicks[2] * offsetX - offsetX);

			// Travel time is 350 ms per pile of distance. Example: picks 2 then 0 move from
			// +offsetX to -offsetX over 700 ms, and equal picks give 0 ms.
			shuffleAct.cardViews.get(4)
					.animate()
					.translationX(
							shuffleAct.cutPicks[1] * offsetX - offsetX)
					.setDuration(
							350
									* Math.abs(shuffleAct.cutPicks[0]
											- shuffleAct.cutPicks[1]));
			break;
		case 11: // Put Up Top Pile
			cutCard = shuffleAct.cardViews.get(4);
			cutCard.animate().scaleX(0.23f).scaleY(0.23f);
			cutCard.animate().translationY(targetY).setDuration(350);
			break;
		case 12: // Place Middle on Top
			shuffleAct.cardViews.get(3).setVisibility(View.INVISIBLE);
			cutCard = shuffleAct.cardViews.get(4);
			cutCard.animate().scaleX(0.3f).scaleY(0.3f);
			cutCard.animate().translationY(startY).setDuration(350);
			break;
		case 13: // Place Last on Bottom
			shuffleAct.cardViews
					.get(4)
					.animate()
					.translationX(
							shuffleAct.cutPicks[2] * offsetX - offsetX)
					.setDuration(
							350
									* Math.abs(shuffleAct.cutPicks[1]
											- shuffleAct.cutPicks[2]));
			break;
		case 14: // Fly Away with them!
			cutCard = shuffleAct.cardViews.get(4);
			cutCard.animate().scaleX(0.23f).scaleY(0.23f);
			cutCard.animate().translationY(targetY).setDuration(350);
			break;
		case 15: // Place Bottom on Top
			shuffleAct.cardViews.get(2).setVisibility(View.INVISIBLE);
			cutCard = shuffleAct.cardViews.get(4);
			cutCard.animate().scaleX(0.3f).scaleY(0.3f);
			cutCard.animate().translationX(0).translationY(0).setDuration(350);
			break;
		case 16:
			// The layer's tilt is swapped for the card's own 45-degree tilt, the same tilt step 17
			// gives every card.
			shuffleAct.cardLayer.setRotationX(0.0f);
			cutCard = shuffleAct.cardViews.get(4);
			cutCard.setRotationX(45.0f);
			cutCard.animate().translationX(0).translationY(DisplayUtil.dp(shuffleAct.translateOffset)).setDuration(350);
			break;
		case 17: // Place all 5 cards back in deck
			// Detaching the listener means later animations on these views no longer advance this
			// object.
			for (int i = 0; i < 5; i++) {
				ImageView iv = shuffleAct.cardViews.get(i);
				iv.setTranslationX(0);
				iv.setTranslationY(DisplayUtil.dp(shuffleAct.translateOffset));
				iv.setRotationX(45.0f);
				iv.setScaleX(0.3f);
				iv.setScaleY(0.3f);
				iv.setVisibility(View.VISIBLE);
				iv.animate().setListener(null);
			}
			shuffleAct.stage = 0;
			shuffleAct.setButtonsEnabled(true);
			shuffleAct.cutAnimation = null;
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
