/*
 * Runs the shuffle screen: a tilted cloth with five card-back images that animation listeners move
 * while the reading's pack is shuffled or cut. Riffle and wash shuffle the pack at once, then
 * start their animation by calling its onAnimationEnd(null) directly, and stage records which step
 * is running. onTouchEvent reads stage: a tap while idle starts a riffle, a tap while riffling
 * picks a branch in the riffle animation, and in stages 4 and 6 taps choose the piles for a
 * three-way cut. Draw hands the reading, as a map, to the reading table.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misatra.util.AudioPlayer;
import com.misatra.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

// Tarot app shuffle activity
public class ShuffleAct extends Activity
{
	private ClothView clothView;
	private TextView messageView;
	ArrayList<ImageView> cardViews;
	int cardIndex;
	FrameLayout cardLayer;
	Bitmap cardBitmap;
	Reading reading;
	/**
	 * onTouchEvent also handles values 4 and 6, the first and second cut picks.
	 */
	int stage;		// 0 = idle; 1 = riffling; 2 = washing; 3 = cutting
	/**
	 * Pile order for the cut: first tapped, second tapped, then the remaining pile.
	 */
	int[] cutPicks;
	ShuffleAnimListener cutAnimation;
	DealAnimListener riffleAnimation;
	boolean landscape;
	int touchWidth;		// Touch area width, split into three piles
	/**
	 * Card Y offsets in dp: 40 and 20 on landscape phones, 150 and 100 otherwise.
	 */
	int translateOffset;
	int translateOffsetAlt;


	// Riffle the cards
	final void startRiffle()
	{
		// The pack is shuffled before the animation starts, so the order is settled whatever the
		// animation shows; calling onAnimationEnd(null) starts its first step.
		riffleAnimation = new DealAnimListener(this);
		reading.getPack().shuffle();
		riffleAnimation.onAnimationEnd(null);
		stage = 1;
		setButtonsEnabled(false);
	}


	// Show a message over the cards, or use null to hide the message
	void setMessage(String words)
	{
		if (words == null)
			messageView.setVisibility(View.INVISIBLE);
		else
		{
			messageView.setText(words);
			messageView.setVisibility(View.VISIBLE);
		}
	}

	// Dim command buttons while animations are in progress
	void setButtonsEnabled(boolean on)
	{
		// Changes only alpha; the click listeners stay attached.
		float alpha = on ? 1f : 0.3f;
		findViewById(ViewIds.riffle).setAlpha(alpha);
		findViewById(ViewIds.wash).setAlpha(alpha);
		findViewById(ViewIds.cut).setAlpha(alpha);
		findViewById(ViewIds.draw).setAlpha(alpha);
	}

	// Start the wash animation
	final void startWash()
	{
		WashAnimation animation = new WashAnimation(this);
		reading.getPack().shuffle();
		animation.onAnimationEnd(null);
		stage = 2;
		setButtonsEnabled(false);
	}

	// Start the cut animation
	final void startCut()
	{
		// Allocated on the first cut and reused by later cuts.
		if (cutPicks == null)
		{
			cutPicks = new int[3];
		}
		cutAnimation = new ShuffleAnimListener(this);
		cutAnimation.onAnimationEnd(null);
		stage = 3;
		setButtonsEnabled(false);
	}


	@Override
	public void onBackPressed()
	{
		// Stops the sound before leaving so it does not keep playing.
		AudioPlayer.stop();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayUtil.init(this);

		// Use music volume buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		landscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		translateOffset = (landscape && !DisplayUtil.isTablet) ? 40 : 150;
		translateOffsetAlt = (landscape && !DisplayUtil.isTablet) ? 20 : 100;
		Intent intent = getIntent();
		HashMap saved;
		if (savedInstanceState != null)
			saved = (HashMap) savedInstanceState.getSerializable("reading");
		else
			saved = (HashMap) intent.getSerializableExtra("com.misatra.tarot.reading");
		if (saved != null)
			reading = new Reading(saved);
		else
			reading = new Reading();

		// Main layout
		setContentView(LayoutIds.shuffle);
		LinearLayout container = (LinearLayout) findViewById(ViewIds.container);
		FrameLayout frame = (FrameLayout) findViewById(ViewIds.frame);

		// Frame and its 3D container
		frame.setBackgroundColor(Color.BLACK);
		// Camera distance scales with density so the 45 degree tilt keeps the same perspective
		// across screen densities.
		frame.setCameraDistance(DisplayUtil.density * 2500f);

		// Cloth background view
		clothView = new ClothView(this, AssetLoader.getDefaultId("CLOTH"));
		clothView.setRotationX(45f);
		frame.addView(clothView);

		// Card layer, container for all cards
		cardLayer = new FrameLayout(this);
		frame.addView(cardLayer);

		// Instructions TextView is overlaid with both the cloth and cards
		messageView = new TextView(this);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(DisplayUtil.dp(DisplayUtil.isTablet ? 30 : 24));
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		messageView.setTranslationY(landscape ? 0 : DisplayUtil.dp(15));
		messageView.setVisibility(View.INVISIBLE);
		frame.addView(messageView);

		// Five card views used by the animations
		cardBitmap = reading.getDeck().renderCard(-1, 300);
		// All five views share the one rendered bitmap.
		cardViews = new ArrayList();
		for (int i = 0; i < 5; ++i)
		{
			ImageView cardView = new ImageView(this);
			cardView.setImageBitmap(cardBitmap);
			cardView.setCameraDistance(DisplayUtil.density * 2500f);
			cardView.setScaleX(0.3f);
			cardView.setScaleY(0.3f);
			cardView.setTranslationY(DisplayUtil.dp(translateOffset));
			cardView.setRotationX(45f);
			cardViews.add(cardView);
			cardLayer.addView(cardView);
		}

		// Command buttons
		findViewById(ViewIds.riffle).setOnClickListener(new RiffleClickListener(this));
		findViewById(ViewIds.wash).setOnClickListener(new WashClickListener(this));
		findViewById(ViewIds.cut).setOnClickListener(new CutClickListener(this));
		findViewById(ViewIds.draw).setOnClickListener(new DrawClickListener(this));

		container.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, container, frame));

		// Custom action bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Shuffle and Cut");

		// Play the shuffle and cut sound once per reading
		Boolean played = (Boolean) reading.extras.get("shuffleCutSound");
		// A flag in the reading's extras limits the sound to once per reading.
		if (played == null || played == false)
		{
			TarotApp.playSound("shuffleCut", 4);
			reading.extras.put("shuffleCutSound", true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(MiscResourceIds.shuffle, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			AudioPlayer.stop();
			finish();
			return true;
		}
		else if (id == ViewIds.action_draw)
		{
			draw();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	// Open the reading table with this reading
	void draw()
	{
		// Unlike PickBySlotAct, this does not finish, so the shuffle screen stays on the back
		// stack.
		Intent intent = new Intent(this, ReadingTableAct.class);
		intent.putExtra("com.misatra.tarot.reading", reading.toMap());
		intent.putExtra("com.misatra.tarot.owner", true);
		AudioPlayer.stop();
		startActivity(intent);
	}


	@Override
	public void onPause()
	{
		// Sound pauses with the activity and resumes with it.
		AudioPlayer.pause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AudioPlayer.resume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState)
	{
		super.onSaveInstanceState(savedState);
		savedState.putSerializable("reading", reading.toMap());
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			switch (stage)
			{
				case 0:
					startRiffle();
					break;
				case 1:
					riffleAnimation.selectBranch();
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
				case 6:
					// The tap's x splits the touch width into thirds: with touchWidth 900, x 450
					// gives pile 1.
					int pileNumber = (int) (event.getX() * 3f / touchWidth);
					switch (stage) {
						case 4:
							cutPicks[0] = pileNumber;
							cutAnimation.onAnimationEnd(null);	// Branch to next stage explicitly
							break;
						case 6:
							cutPicks[1] = pileNumber;
							// The second pick must differ from the first, so a repeat is replaced
							// by random piles until it differs.
							while (cutPicks[0] == cutPicks[1])
								cutPicks[1] = DisplayUtil.random(3);
							// The third pile is whichever of 0, 1 and 2 is left; e.g. picks 2 and
							// 0 leave 1.
							if (cutPicks[0] == 0)
							{
								cutPicks[2] = (cutPicks[1] == 1) ? 2 : 1;
							}
							else if (cutPicks[0] == 1)
							{
								cutPicks[2] = (cutPicks[1] == 0) ? 2 : 0;
							}
							else
							{
								cutPicks[2] = (cutPicks[1] == 1) ? 0 : 1;
							}
							// The pack is cut in the chosen order before the animation continues.
							reading.getPack().cut(cutPicks[0], cutPicks[1], cutPicks[2]);
							cutAnimation.onAnimationEnd(null);	// Branch to next stage explicitly
							break;
					}
					break;
			}
		}
		// Consumes every touch, including those during washing or cutting, which do nothing.
		return true;
	}
}
