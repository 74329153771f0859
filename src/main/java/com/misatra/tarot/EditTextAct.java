/*
 * Shows a text editor built in code, fills it from intent extras, and hands the edited text back
 * to the caller as an activity result. onCreate adds an optional image, a spacer and a weighted
 * EditText to one layout, then reads the key, title, text, hint and card index from the intent.
 * saveResult packs the key, text and card index into a RESULT_OK intent. Back, the home arrow and
 * the done item all call saveResult. The editor's own state is kept in the "editor" bundle entry,
 * so it survives recreation.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.misatra.util.DisplayUtil;

public class EditTextAct extends Activity
{
	private EditText editText;
	private ImageView imageView;
	int widthHint, heightHint;
	Point imageSize;
	private String key;
	/**
	 * -1 means no card was passed; only a non-negative index is echoed back in the result.
	 */
	private int cardIndex = -1;
	
	/**
	 * The key and card extras are added only when present, so the caller can tell a missing value
	 * from a default one. Back passes false because super.onBackPressed does the finishing.
	 */
	private void saveResult(boolean finishAfter)
	{
		Intent result = new Intent();
		if(key != null) result.putExtra("com.misatra.tarot.key", key);
		result.putExtra("com.misatra.tarot.text", editText.getText().toString());
		if(cardIndex >= 0) result.putExtra("com.misatra.tarot.card", cardIndex);
		setResult(RESULT_OK, result);
		if(finishAfter) finish();
	}

	
	public void onBackPressed()
	{
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive the text.
		saveResult(false);
		super.onBackPressed();
	}
	
	protected void onPause()
	{
		super.onPause();
	}

	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		DisplayUtil.init(this);
		
		//set up view hierarchy in code...
		SizeReportingLayout contentRoot = new SizeReportingLayout(this, this);
		contentRoot.setBackgroundColor(Color.BLACK);
		
		imageView = new FitImageView(this, this);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		contentRoot.addView(imageView);
		
		//spacer between image and editor, widened once an image is shown
		View spacer = new View(this);
		// The spacer has zero size until an image is shown.
		spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		contentRoot.addView(spacer);
		
		editText = new EditText(this);
		editText.setBackgroundColor(DisplayUtil.parseColor(TarotApp.getSetting("paperColor")));
		// A width of 1 with weight 1 makes the editor take whatever width the image and spacer
		// leave over.
		LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
		editorParams.weight = 1.0f;
		editText.setLayoutParams(editorParams);
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
		// No IME action is requested, so in this multi-line field the enter key is left for line
		// breaks.
		editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
		editText.setInputType(
				InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
				InputType.TYPE_TEXT_FLAG_AUTO_CORRECT |
				InputType.TYPE_TEXT_FLAG_MULTI_LINE
				);
		// With unlimited lines and no horizontal scrolling, long lines wrap instead of running off
		// the side.
		editText.setMaxLines(Integer.MAX_VALUE);
		editText.setHorizontallyScrolling(false);
		editText.setTransformationMethod(null);
		InputFilter[] filters = new InputFilter[1];
		// The filter is set before setText below, so incoming text longer than 24576 characters is
		// cut to that length as well.
		filters[0] = new InputFilter.LengthFilter(24576);
		editText.setFilters(filters);
		contentRoot.addView(editText);
		
		
	    ////////////////////////////////////////////////////////////////////////////////
		// rest of setup
		
		setContentView(contentRoot);
		
		
		//get parameters from intent
		Intent intent = getIntent();
		
		key = intent.getStringExtra("com.misatra.tarot.key");
	
		String title = intent.getStringExtra("com.misatra.tarot.title");
		// A missing or empty title falls back to "Editor".
		if(title == null || title.length() < 1) title = "Editor";
		
		String text = intent.getStringExtra("com.misatra.tarot.text");
		if(text == null) text = "";
		editText.setText(text);
		
		String hint = intent.getStringExtra("com.misatra.tarot.hint");
		if(hint != null && hint.length() > 0) editText.setHint(hint);
		
		cardIndex = intent.getIntExtra("com.misatra.tarot.card", -1);
		
		Bitmap bitmap = null;
		// Images are shown only on tablets, so on phones bitmap stays null and the spacer stays at
		// zero size. A card index takes precedence over a passed image.
		if(DisplayUtil.isTablet)
		{
			if(cardIndex >= 0)
				bitmap = Deck.getInstance().renderCard(cardIndex, DisplayUtil.dp(300));
			else
				bitmap = intent.getParcelableExtra("com.misatra.tarot.image");
		}
		if(bitmap != null)
		{
			imageSize = new Point(bitmap.getWidth(), bitmap.getHeight());
			imageView.setImageBitmap(bitmap);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dp(4), LayoutParams.MATCH_PARENT));
		}
		
		// This restore runs after setText, so on recreation the saved editor state (text and
		// cursor) replaces the intent's initial text.
		if(savedInstanceState != null)
		{
			Parcelable editorState = savedInstanceState.getParcelable("editor");
			if(editorState != null) editText.onRestoreInstanceState(editorState);
		}

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);
	}

	
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("editor", editText.onSaveInstanceState());
	}

	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MiscResourceIds.done, menu);
		return true;
	}

	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Both the home arrow and done save the text and finish; any other item goes to the
		// superclass.
		boolean handled = true;
		
		int id = item.getItemId();
		if(id == android.R.id.home || id == ViewIds.action_done)
		{
			saveResult(true);
		}
		else
		{	
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
