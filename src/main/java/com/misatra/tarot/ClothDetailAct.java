/*
 * Shows one reading cloth full screen, with swipes to browse cloths and a sample deal of cards.
 * clothId names the shown cloth. showCloth swaps in a fresh ClothView and title for it, and
 * shiftCloth moves clothId along the CLOTH assets. A GestureDetector records the finger's travel
 * in touchOffsetX and touchOffsetY. The touch listener on the root view is handed this activity
 * and the detector, and those fields, like shiftCloth and dealCards, are package members that the
 * listener can reach.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.misatra.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One reading cloth full screen. A sideways swipe shows the previous or next cloth, an up or down
 * swipe deals four cards onto it (ClothDetailTouchListener).
 */
public class ClothDetailAct extends Activity {
	/**
	 * Set true on each down event.
	 */
	boolean touchActive;
	float touchOffsetX;
	float touchOffsetY;
	String clothId;
	private FrameLayout clothFrame;
	private final int[] cardIds = { ViewIds.card1, ViewIds.card2, ViewIds.card3, ViewIds.card4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.init(this);
		setContentView(LayoutIds.cloth_detail);
		clothFrame = (FrameLayout)findViewById(ViewIds.clothview);

		clothId = getIntent().getStringExtra("com.misatra.tarot.cloth");
		if (clothId == null)
			clothId = AssetLoader.getDefaultId("CLOTH");

		// touchOffsetX and touchOffsetY hold the finger's offset from where it went down.
		GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				touchActive = true;
				touchOffsetX = touchOffsetY = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// e1 is the down event, so these are totals since the finger went down. The
				// per-step distanceX and distanceY are not used.
				touchOffsetX = e2.getX() - e1.getX();
				touchOffsetY = e2.getY() - e1.getY();
				return true;
			}
		});
		findViewById(ViewIds.rootview).setOnTouchListener(new ClothDetailTouchListener(this, detector));

		getActionBar().setDisplayHomeAsUpEnabled(true);
		showCloth();
	}

	private void showCloth() {
		// The old view is removed first, so only one ClothView and its bitmap stay in the frame.
		clothFrame.removeAllViews();
		clothFrame.addView(new ClothView(this, clothId), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		getActionBar().setTitle((String)AssetLoader.getEntry(clothId).get("title"));
	}

	/**
	 * Moves delta places through the CLOTH assets, wrapping at either end. From one not listed
	 * (the user's photo) a step forward goes to the first and a step back to the last.
	 */
	void shiftCloth(int delta) {
		ArrayList cloths = AssetLoader.getItemsOfKind("CLOTH");
		// at starts just before the first cloth for a forward step and at 0 for a backward one, so
		// an unlisted cloth lands on the first or the last.
		int at = delta > 0 ? -1 : 0;
		for (int i = 0; i < cloths.size(); i++)
			if (AssetLoader.getEntries().get((Integer)cloths.get(i)) == AssetLoader.getEntry(clothId))
				at = i;
		// The double modulo keeps the result in range for negative sums. For example, with 5
		// cloths, at 0 and delta -1 gives ((-1 % 5) + 5) % 5 = 4, and at 4 with delta 1 gives 0.
		at = ((at + delta) % cloths.size() + cloths.size()) % cloths.size();
		clothId = (String)((HashMap)AssetLoader.getEntries().get((Integer)cloths.get(at))).get("id");
		showCloth();
	}

	/**
	 * Four random cards fly in from below the screen along curves and come to rest side by side,
	 * upright, across the middle of the cloth.
	 */
	void dealCards() {
		Deck deck = Deck.getInstance();
		int[] order = deck.getDeckOrder();
		View root = findViewById(ViewIds.rootview);
		for (int i = 0; i < cardIds.length; i++) {
			ImageView card = (ImageView)findViewById(cardIds[i]);
			// Each card is drawn independently from the deck order, so the same card can come up
			// more than once.
			Bitmap face = deck.renderCard(order[DisplayUtil.random(order.length)], DisplayUtil.dp(120));
			// The height is a third of the root, or whatever keeps the width to a fifth of it at
			// the face's aspect, whichever is smaller. For example, a 1000x1800 root and a 300x500
			// face give min(600, 200*500/300 = 333) = 333, and a width of 333*300/500 = 199.
			int height = Math.min(root.getHeight() / 3, root.getWidth() / 5 * face.getHeight() / face.getWidth());
			int width = height * face.getWidth() / face.getHeight();
			card.setImageBitmap(face);
			card.setScaleType(ImageView.ScaleType.FIT_XY);
			card.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
			// i from 0 to 3 gives -1.5, -0.5, 0.5 and 1.5 times width/4.5. On a 900 px root the
			// cards therefore sit at -300, -100, 100 and 300.
			float x = (i - 1.5f) * root.getWidth() / 4.5f;
			Path path = new Path();
			// The path runs from (-x, root height) through the control point (x, half the height)
			// to (x, 0), so each card starts on the side opposite its resting place.
			path.moveTo(-x, root.getHeight());
			path.quadTo(x, root.getHeight() / 2f, x, 0);
			PathAnimation anim = new PathAnimation(path, width / 2, height / 2);
			anim.setDuration(600);
			// Each card starts 150 ms after the one before it, and fillAfter keeps each card where
			// its path ends.
			anim.setStartOffset(150 * i);
			anim.setFillAfter(true);
			card.startAnimation(anim);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
