/*
 * Lists every CLOTH asset, plus the user's photo cloth once it exists, as rows that are rebuilt by
 * showCloths after every change. In pick mode a tap stores the cloth through Prefs and redraws the
 * list so the check mark moves, and the menu offers the default cloth or a gallery photo. A photo
 * comes back through onActivityResult, is saved by Prefs.saveCustomPhoto and becomes the cloth
 * only if the file was written. Outside pick mode a tap opens ClothDetailAct for that cloth.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.misatra.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every reading cloth with its look. From Explore a cloth opens ClothDetailAct; in mode "pick"
 * (from the settings) it becomes the reading cloth and is marked, and the menu sets the default
 * cloth or a photo of the user's as the cloth.
 */
public class PickAClothAct extends Activity implements View.OnClickListener {
	/**
	 * Set once from the launching intent; it decides the tap behaviour, the check marks, the menu
	 * and the title.
	 */
	private boolean picking;
	private LinearLayout list;

	/**
	 * Request code that onActivityResult matches for the photo picker.
	 */
	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.init(this);
		picking = "pick".equals(getIntent().getStringExtra("com.misatra.tarot.mode"));

		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(TarotApp.getIntSetting("paperColor"));
		scroll.addView(list);
		setContentView(scroll);
		showCloths();

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(picking ? "Reading Cloth" : "Reading Cloths");
	}

	/**
	 * One row per CLOTH asset, then the user's photo once there is one. Each row's tag is its id.
	 */
	private void showCloths() {
		// The list is rebuilt from scratch on every call, so the check mark always follows the
		// current cloth.
		list.removeAllViews();
		ArrayList ids = new ArrayList();
		for (Object index : AssetLoader.getItemsOfKind("CLOTH"))
			ids.add(((HashMap)AssetLoader.getEntries().get((Integer)index)).get("id"));
		// The photo row needs both an asset entry for USER_CLOTH and a user.jpg file in the app's
		// files directory.
		if (AssetLoader.getEntry(ClothView.USER_CLOTH) != null && getFileStreamPath("user.jpg").exists())
			ids.add(ClothView.USER_CLOTH);
		// The check mark is placed on the id that AssetLoader reports as the default CLOTH.
		String current = AssetLoader.getDefaultId("CLOTH");
		for (Object id : ids) {
			HashMap entry = AssetLoader.getEntry((String)id);
			LinearLayout row = new LinearLayout(this);
			// The tag carries the id that onClick reads back.
			row.setTag(id);
			row.setOnClickListener(this);
			row.setPadding(DisplayUtil.dp(10), DisplayUtil.dp(5), DisplayUtil.dp(10), DisplayUtil.dp(5));
			row.addView(new ClothView(this, (String)id), new LinearLayout.LayoutParams(DisplayUtil.dp(100), DisplayUtil.dp(70)));

			TextView text = new TextView(this);
			text.setPadding(DisplayUtil.dp(10), 0, 0, 0);
			String tagLine = (String)entry.get("tagLine");
			// The tag line goes on a second line only when the entry has one.
			text.setText((String)entry.get("title") + (tagLine != null ? "\n" + tagLine : ""));
			row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			ImageView check = new ImageView(this);
			// Every row gets an ImageView, but only the current cloth in pick mode gets an image
			// in it.
			if (picking && id.equals(current))
				check.setImageResource(DrawableIds.check);
			row.addView(check);
			list.addView(row);
		}
	}

	@Override
	public void onClick(View row) {
		String id = (String)row.getTag();
		if (picking) {
			Prefs.setReadingCloth(id);
			// Redrawn at once so the check moves to the row just tapped.
			showCloths();
		} else {
			Intent intent = new Intent(this, ClothDetailAct.class);
			intent.putExtra("com.misatra.tarot.cloth", id);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Outside pick mode the menu stays empty.
		if (picking)
			getMenuInflater().inflate(MiscResourceIds.user_cloth, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == ViewIds.action_cloth) {
			// Opens its submenu.
		} else if (id == ViewIds.action_default) {
			for (Object index : AssetLoader.getItemsOfKind("CLOTH")) {
				HashMap entry = (HashMap)AssetLoader.getEntries().get((Integer)index);
				// Every entry marked default is set in turn, so if several are marked, the last
				// one listed wins.
				if (entry.get("default") != null)
					Prefs.setReadingCloth((String)entry.get("id"));
			}
			showCloths();
		} else if (id == ViewIds.action_user) {
			// Any image type may be picked; the result returns under PICK_PHOTO.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PHOTO);
		} else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel or a result without a content URI leaves everything unchanged.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Prefs.saveCustomPhoto(this, data.getData());
			// The cloth switches only if the save produced user.jpg, so a failed save keeps the
			// current cloth.
			if (getFileStreamPath("user.jpg").exists())
				Prefs.setReadingCloth(ClothView.USER_CLOTH);
			showCloths();
		}
	}
}
