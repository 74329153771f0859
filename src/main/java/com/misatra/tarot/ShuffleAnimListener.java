package com.misatra.tarot;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.misatra.util.DisplayUtil;

/**
 * Each end of an animation this listener is attached to runs the current step, then advances it.
 * Steps 7 and 9 start no animation, so the following step runs only when another animation with
 * this listener ends.
 */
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
			ImageView iv = shuffleAct.cardViews.get(4);
			// The listener stays on this view's animator until step 17 clears it, so every later
			// animation of card 4 also advances the step.
			iv.animate().setListener(this);
			startY = 0;
			iv.animate().translationY(startY).setDuration(350);
			break;
		case 1: // Cut Stage 1
			shuffleAct.cardLayer.setRotationX(45.0f);
			ImageView iv1 = shuffleAct.cardViews.get(4);
			iv1.setRotationX(0.0f);
			// Spacing between the three piles, e.g. touchWidth 1000 gives 300 px.
			offsetX = (int) (shuffleAct.touchWidth * 0.3f);
			iv1.animate().translationX(offsetX).setDuration(350);
			break;
		case 2:
			ImageView iv2 = shuffleAct.cardViews.get(2);
			iv2.animate().setListener(this);
			iv2.setTranslationX(offsetX);
			iv2.setTranslationY(startY);
			iv2.setRotationX(0.0f);
			iv2.setVisibility(View.VISIBLE);
			targetY = DisplayUtil.dp(shuffleAct.translateOffsetAlt);
			iv2.animate().scaleX(0.23f).scaleY(0.23f);
			iv2.animate().translationY(targetY).setDuration(350);
			break;
		case 3:
			shuffleAct.cardViews.get(4).animate().translationX(0)
					.setDuration(350);
			break;
		case 4:
			ImageView iv4 = shuffleAct.cardViews.get(3);
			iv4.animate().setListener(this);
			iv4.setTranslationX(0);
			iv4.setTranslationY(startY);
			iv4.setRotationX(0.0f);
			iv4.setVisibility(View.VISIBLE);
			iv4.animate().scaleX(0.23f).scaleY(0.23f);
			iv4.animate().translationY(targetY).setDuration(350);
			break;
		case 5:
			shuffleAct.cardViews.get(4).animate().translationX(-offsetX)
					.setDuration(350);
			break;
		case 6:
			ImageView iv6 = shuffleAct.cardViews.get(4);
			iv6.animate().scaleX(0.23f).scaleY(0.23f);
			iv6.animate().translationY(targetY).setDuration(350);
			break;
		case 7:
			shuffleAct.stage = 4;
			shuffleAct.setMessage("Pick a Pile");
			TarotApp.playSound("cut", 2);
			break;
		case 8: // Put Bottom Pile Away
			shuffleAct.stage = 5;
			shuffleAct.setMessage(null);
			// Pile positions follow pick * offsetX - offsetX: pick 0 is card 4 at -offsetX, pick 1
			// is card 3 at 0, pick 2 is card 2 at +offsetX, so 4 - pick selects the card of that
			// pile.
			ImageView iv8 = shuffleAct.cardViews.get(4 - shuffleAct.cutPicks[0]);
			iv8.animate().scaleX(0.3f).scaleY(0.3f);
			iv8.animate().translationY(startY).setDuration(350);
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
				ImageView iv10 = shuffleAct.cardViews
						.get(4 - shuffleAct.cutPicks[0]);
				iv10.setScaleX(0.23f);
				iv10.setScaleY(0.23f);
				iv10.setTranslationY(targetY);

				ImageView iv11 = shuffleAct.cardViews.get(4);
				iv11.setScaleX(0.3f);
				iv11.setScaleY(0.3f);
				iv11.setTranslationY(startY);
				iv11.setTranslationX(shuffleAct.cutPicks[0] * offsetX - offsetX);
			}

			ImageView iv12 = shuffleAct.cardViews.get(3);
			iv12.setTranslationX(shuffleAct.cutPicks[1] * offsetX - offsetX);
			ImageView iv13 = shuffleAct.cardViews.get(2);
			iv13.setTranslationX(shuffleAct.cutPicks[2] * offsetX - offsetX);

			// Duration grows with distance, 350 ms per pile crossed, e.g. picks 0 and 2 give 700
			// ms; equal picks give 0 ms.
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
			ImageView iv14 = shuffleAct.cardViews.get(4);
			iv14.animate().scaleX(0.23f).scaleY(0.23f);
			iv14.animate().translationY(targetY).setDuration(350);
			break;
		case 12: // Place Middle on Top
			shuffleAct.cardViews.get(3).setVisibility(View.INVISIBLE);
			ImageView iv15 = shuffleAct.cardViews.get(4);
			iv15.animate().scaleX(0.3f).scaleY(0.3f);
			iv15.animate().translationY(startY).setDuration(350);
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
			ImageView iv17 = shuffleAct.cardViews.get(4);
			iv17.animate().scaleX(0.23f).scaleY(0.23f);
			iv17.animate().translationY(targetY).setDuration(350);
			break;
		case 15: // Place Bottom on Top
			shuffleAct.cardViews.get(2).setVisibility(View.INVISIBLE);
			ImageView iv1b = shuffleAct.cardViews.get(4);
			iv1b.animate().scaleX(0.3f).scaleY(0.3f);
			iv1b.animate().translationX(0).translationY(0).setDuration(350);
			break;
		case 16:
			shuffleAct.cardLayer.setRotationX(0.0f);
			ImageView iv16 = shuffleAct.cardViews.get(4);
			iv16.setRotationX(45.0f);
			iv16.animate().translationX(0).translationY(DisplayUtil.dp(shuffleAct.translateOffset)).setDuration(350);
			break;
		case 17: // Place all 5 cards back in deck
			for (int i = 0; i < 5; i++) {
				ImageView iv3 = shuffleAct.cardViews.get(i);
				iv3.setTranslationX(0);
				iv3.setTranslationY(DisplayUtil.dp(shuffleAct.translateOffset));
				iv3.setRotationX(45.0f);
				iv3.setScaleX(0.3f);
				iv3.setScaleY(0.3f);
				iv3.setVisibility(View.VISIBLE);
				// Listeners are removed so later animations of these views no longer advance the
				// step.
				iv3.animate().setListener(null);
			}
			shuffleAct.stage = 0;
			shuffleAct.setButtonsEnabled(true);
			shuffleAct.cutAnimation = null;
			break;
		default:
			break;
		}
		// The step advances on every call, including unmatched steps.
		step += 1;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

}
