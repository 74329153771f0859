/*
 * Static state filled by init (the density, the screen-size flags and the photo size), each with a
 * default until init runs. dp and fitScale convert sizes, and parseColor and parseHexColor make
 * ARGB ints. readObject and writeObject wrap Java serialization around the given stream, closing
 * it and giving null or nothing on any failure.
 */
package com.misatra.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

/**
 * Screen metrics, colour parsing, random numbers and object files, shared by every screen.
 * init(Activity) must run before the metrics are read.
 */
public class DisplayUtil {
	public static float density = 1f;
	public static boolean enabled;
	public static boolean isTablet;
	public static boolean isSmallScreen;
	public static int photoSize = 200;
	private static final Random random = new Random();

	public static void init(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		density = metrics.density;
		// Only the size bits of screenLayout are kept. LARGE and XLARGE count as a tablet, and
		// SMALL counts as a small screen.
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isTablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		isSmallScreen = size == Configuration.SCREENLAYOUT_SIZE_SMALL;
		// A photo fills the shorter side of the screen.
		photoSize = Math.min(metrics.widthPixels, metrics.heightPixels);
		enabled = true;
	}

	// dp to pixels, rounded
	public static int dp(float dp) {
		// Adding 0.5 before truncating rounds a positive result to the nearest pixel: 10 dp at
		// density 1.5 gives 15, and at 2.625 it gives 26.25 + 0.5, so 26.
		return (int)(dp * density + 0.5f);
	}

	// The largest scale at which size still fits inside box
	public static float fitScale(Point size, Point box) {
		// The tighter ratio of the two sides wins: a 200x100 size in a 400x300 box scales by
		// min(2, 3) = 2.
		return Math.min((float)box.x / size.x, (float)box.y / size.y);
	}

	// 0 to n - 1
	public static int random(int n) {
		// n must be positive, since Random.nextInt throws otherwise.
		return random.nextInt(n);
	}

	// Colour names ("black", "darkGray") or "#RRGGBB"
	public static int parseColor(String color) {
		if (color == null)
			return Color.BLACK;
		if (color.equalsIgnoreCase("darkGray"))
			return Color.DKGRAY;
		if (color.equalsIgnoreCase("lightGray"))
			return Color.LTGRAY;
		try {
			// The name is lowercased so that "Red" matches too; an unknown name falls back to
			// black instead of throwing.
			return Color.parseColor(color.toLowerCase());
		} catch (IllegalArgumentException ex) {
			return Color.BLACK;
		}
	}

	// "RRGGBB" without '#'
	public static int parseHexColor(String hex) {
		// The alpha is forced to full: "FF8800" parses to 0xFF8800 and becomes 0xFFFF8800.
		return Integer.parseInt(hex, 16) | 0xff000000;
	}

	// null when the stream is null or holds no object
	public static Object readObject(FileInputStream fis) {
		if (fis == null)
			return null;
		// Closing the ObjectInputStream also closes fis.
		try (ObjectInputStream ois = new ObjectInputStream(fis)) {
			return ois.readObject();
		} catch (Exception ex) {
			return null;
		}
	}

	public static void writeObject(Object obj, FileOutputStream fos) {
		if (fos == null)
			return;
		try (ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.writeObject(obj);
		} catch (Exception ex) {
		}
	}
}
