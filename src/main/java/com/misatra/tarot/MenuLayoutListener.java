/*
 * After the main menu's first layout, picks a backdrop image and its reference design size from
 * the screen's aspect ratio. It scales that design to fit and centres it with borders, adds an
 * optional extra image, then builds one ImageButton per five-field group of the menu spec. Asset
 * specs come from AssetLoader entries named after the reference width. Every position from a spec
 * is scaled by the same factor and offset by the same borders, so the buttons line up with the
 * backdrop.
 */
package com.misatra.tarot;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.misatra.util.DisplayUtil;

import java.util.HashMap;

class MenuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MainMenuAct activity;

	MenuLayoutListener(MainMenuAct act) {
		activity = act;
	}
	
	@Override
	public void onGlobalLayout() {
		// The listener is removed first because adding views below would cause further layout
		// passes.
		activity.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// Pick the backdrop and its reference size from the display aspect ratio
		int width = activity.rootLayout.getWidth();
		int height = activity.rootLayout.getHeight();
		float displayAspect = (float)width / (float)height, sizeX, sizeY;
		String target;
		// For example, a 1080x1920 screen gives 0.5625, which is below 0.615, so it uses the
		// 320x568 design. A 1920x1080 screen gives 1.78, which is above 1.6375, so it uses
		// 568x320.
		if(displayAspect < 1.0f) {
			if(displayAspect < 0.615) {
				sizeX = 320.0f;
				sizeY = 568.0f;
				target = "Menu/Default-568h@2x.png";
			}
			else if(displayAspect < 0.708) {
				sizeX = 320.0f;
				sizeY = 480.0f;
				target = "Menu/Default@2x.png";
			}
			else {
				sizeX = 768.0f;
				sizeY = 1024.0f;
				target = "Menu/Default-Portrait@2x.png";
			}
		}
		else {
			if(displayAspect > 1.6375) {
				sizeX = 568.0f;
				sizeY = 320.0f;
				target = "Menu/backdropLandscape568@2x.png";
			}
			else if(displayAspect > 1.41665) {
				sizeX = 480.0f;
				sizeY = 320.0f;
				target = "Menu/backdropLandscape@2x.png";
			}
			else {
				sizeX = 1024.0f;
				sizeY = 768.0f;
				target = "Menu/Default-Landscape@2x.png";
			}
		}
		
		// Load the extra asset spec
		String entryName = sizeX == 320 && sizeY == 568 ? "320Tall-MENU" : Integer.valueOf((int)sizeX).toString() + "-MENU";
		String propName = entryName + "-EXTRA";
		Point desiredSize = new Point(width, height);
		Point originalSize = new Point((int)sizeX, (int)sizeY);
		float scale = DisplayUtil.fitScale(originalSize, desiredSize);
		// The border is half the space left over after scaling, rounded to the nearest pixel. For
		// example, width 1080, sizeX 320 and scale 3.0 give (1080-960)/2 = 60.
		int borderX = (int)((width - sizeX * scale) / 2.0f + 0.5);
		int borderY = (int)((height - sizeY * scale) / 2.0f + 0.5);
		HashMap entry = AssetLoader.getEntry(propName);
		if(entry != null) {
			String path = (String)entry.get("path");
			String spec = (String)entry.get("spec");
			if(spec != null && spec.length() > 0) {
				String specItems[] = spec.split(",");
				// The extra spec must be exactly "x,y,image". Anything else is skipped without an
				// error.
				if(specItems.length == 3) {
					// An "@2x" image is drawn at half its bitmap size, then scaled like the rest
					// of the design.
					float extraScale = specItems[2].contains("@2x") ? 0.5f : 1.0f;
					int left = (int)(Integer.parseInt(specItems[0]) * scale + 0.5f);
					int top = (int)(Integer.parseInt(specItems[1]) * scale + 0.5f);
					ImageView img = new ImageView(activity);
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					Bitmap bmp = AssetLoader.loadBitmapScaled(path, specItems[2]);
					img.setBackgroundDrawable(new BitmapDrawable(bmp));
					AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams((int)(bmp.getWidth() * scale * extraScale), (int)(bmp.getHeight() * scale * extraScale), 
							left + borderX, top + borderY);
					img.setLayoutParams(layout);
					activity.rootLayout.addView(img);
				}
			}
		}
		
		// Load the item spec
		entry = AssetLoader.getEntry(entryName);
		String path = null;
		String spec = null;
		if(entry != null) {
			path = (String)entry.get("path");
			spec = (String)entry.get("spec");
		}
		if(spec != null) {
			String specItems[] = spec.split(",");
			int specData[] = new int[specItems.length];
			// Every fifth field (i % 5 == 4) is an image name, so it is not parsed and stays 0 in
			// specData.
			for (int i = 0; i < specItems.length; i++) {
				if(i % 5 != 4)
					specData[i] = Integer.parseInt(specItems[i]);
			}
			// The backdrop is stretched to the whole root layout. It is set only when an item spec
			// exists.
			activity.splashImage.setImageBitmap(AssetLoader.loadBitmapScaled(path, target));
			AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
			activity.splashImage.setLayoutParams(layout);
			
			// Negative spec values keep the previous item's value
			int x = 0, y = 0, itemW = (int)sizeX, itemH = (int)sizeY;
			// Fields are read in groups of x, y, width, height and image. A trailing group with
			// fewer than five fields is ignored. j counts the buttons and becomes the index passed
			// to openMenuItem.
			for (int i = 0, j = 0; 
					i + 4 < specData.length; 
					i += 5, j++) {
				if(specData[i] >= 0)
					x = (int)(specData[i] * scale);
				if(specData[i + 1] >= 0)
					y = (int)(specData[i + 1] * scale);
				if(specData[i + 2] >= 0)
					itemW = (int)(specData[i + 2] * scale);
				if(specData[i + 3] >= 0)
					itemH = (int)(specData[i + 3] * scale);

				ImageButton btn = new ImageButton(activity);
				btn.setBackgroundDrawable(AssetLoader.loadDrawable(path, specItems[i + 4], false, 1));
				AbsoluteLayout.LayoutParams layoutButton = new AbsoluteLayout.LayoutParams(itemW, itemH, 
						borderX + x, borderY + y);
				btn.setLayoutParams(layoutButton);
				btn.setOnClickListener(new MenuButtonClickListener(this, btn, j));
				activity.rootLayout.addView(btn);
			}
		}
		else
			Log.e("MainMenu", "No menu spec for " + entryName + "!");
	}
	
}
