/*
 * Draws a reading cloth: the entry's colour as the background, and its image scaled to cover the
 * whole view, centred and cropped at the edges. The bitmap is loaded once in the constructor, from
 * the user's photo file for the user cloth or from the asset otherwise. onDraw only fits it to the
 * current size.
 */
package com.misatra.tarot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.misatra.util.DisplayUtil;

import java.util.HashMap;

/**
 * A reading cloth: the CLOTH entry's colour under its image, which is scaled to cover the view.
 * The user's own cloth (USER_CLOTH) shows the photo Prefs.saveCustomPhoto wrote to user.jpg.
 */
class ClothView extends View {
	static final String USER_CLOTH = "User-CLOTH";
	private Bitmap image;
	private final Rect dest = new Rect();

	ClothView(Context context, String clothId) {
		super(context);
		HashMap entry = AssetLoader.getEntry(clothId);
		// An unknown id sets no colour and no image, and onDraw then draws nothing.
		if (entry != null) {
			setBackgroundColor(DisplayUtil.parseColor((String)entry.get("color")));
			image = USER_CLOTH.equals(clothId) ? BitmapFactory.decodeFile(context.getFileStreamPath("user.jpg").getPath())
					: AssetLoader.loadBitmapScaled((String)entry.get("path"), (String)entry.get("fileName"));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (image == null)
			return;
		// The larger ratio is taken so the image covers the view. For example, a 1000x2000 view
		// and a 500x500 image give a scale of 4, and a 2000x2000 rectangle from (-500,0) to
		// (1500,2000), cropped at the sides.
		float scale = Math.max((float)getWidth() / image.getWidth(), (float)getHeight() / image.getHeight());
		int w = (int)(image.getWidth() * scale), h = (int)(image.getHeight() * scale);
		dest.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		canvas.drawBitmap(image, null, dest, null);
	}
}
