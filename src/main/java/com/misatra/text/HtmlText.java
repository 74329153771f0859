/*
 * Turns HTML into text a view can draw. parse builds the styled text and loads images through
 * getDrawable, textSize and paint make the TextPaint from the font size preference and the app's
 * colour settings, and layout wraps the text to a width. linkAt goes the other way, from a point
 * on a laid-out text to a link URL. Book, PageView and RichTextView each combine these in that
 * order.
 */
package com.misatra.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.TypedValue;

import com.misatra.tarot.TarotApp;

import java.io.InputStream;

/**
 * The renderer shared by the HTML views: Android's Html.fromHtml, laid out by StaticLayout.
 * Images (<img src>) are read from the asset folder basePath ("../x" is from the asset root).
 */
final class HtmlText implements Html.ImageGetter {
	/**
	 * Sizes in sp for the small, medium and large font settings, indexed by fontSize.
	 */
	private static final float[] SIZES_SP = { 14, 17, 21 };

	private final Context context;
	private final String basePath;
	/**
	 * Widest an image may be drawn, in pixels; 0 or less means no limit.
	 */
	private final int maxWidth;

	private HtmlText(Context context, String basePath, int maxWidth) {
		this.context = context;
		this.basePath = basePath == null ? "" : basePath;
		this.maxWidth = maxWidth;
	}

	// The styled text of html, without trailing blank lines
	static Spanned parse(Context context, String html, String basePath, int maxWidth) {
		// A new HtmlText for each call carries basePath and maxWidth to the image callback; the
		// builder copy allows trailing whitespace to be deleted in place.
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html,
				Html.FROM_HTML_MODE_LEGACY, new HtmlText(context, basePath, maxWidth), null));
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1)))
			end--;
		text.delete(end, text.length());
		return text;
	}

	// Text size in pixels for Prefs.fontSize 0 (small), 1 (medium) or 2 (large)
	static float textSize(Context context, int fontSize) {
		// Settings out of range are clamped, so 5 gives large and -1 small; sp becomes pixels
		// through the display metrics, which include the user's font scale.
		float sp = SIZES_SP[Math.max(0, Math.min(2, fontSize))];
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	static TextPaint paint(float size) {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		paint.setColor(TarotApp.getIntSetting("textColor"));
		paint.linkColor = TarotApp.getIntSetting("linkColor");
		return paint;
	}

	static StaticLayout layout(CharSequence text, TextPaint paint, int width) {
		// A width below 1 becomes 1 so the layout still builds; each line gets 1.1 times its
		// natural height.
		return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 1))
				.setLineSpacing(0, 1.1f).build();
	}

	// The URL of the link at x, y of the layout, or null
	static String linkAt(Layout layout, int x, int y) {
		// Points above or below the text, and text without spans, give no link.
		if (layout == null || y < 0 || y >= layout.getHeight() || !(layout.getText() instanceof Spanned))
			return null;
		int line = layout.getLineForVertical(y);
		// A point past the ends of the line's text is rejected; otherwise getOffsetForHorizontal
		// would give the nearest character and a tap in empty space could hit a link.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line))
			return null;
		int offset = layout.getOffsetForHorizontal(line, x);
		// When links overlap, the first span returned wins.
		URLSpan[] spans = ((Spanned) layout.getText()).getSpans(offset, offset, URLSpan.class);
		return spans.length > 0 ? spans[0].getURL() : null;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Only one leading ../ is removed and the rest is read from the asset root; other paths
		// are relative to basePath, so basePath "book" with "img/a.png" reads "book/img/a.png".
		String path = source.startsWith("../") ? source.substring(3) : basePath + "/" + source;
		// A stream that opens but doesn't decode also leaves this empty drawable, whose bounds are
		// zero.
		Drawable drawable = new ColorDrawable(0);
		try (InputStream in = context.getAssets().open(path)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null) {
				drawable = new BitmapDrawable(context.getResources(), bitmap);
				// Images are scaled by screen density, then shrunk to maxWidth if wider, keeping
				// their shape: a 400 px image at density 2 wants 800 px, so with maxWidth 600 the
				// scale becomes 1.5 and it is drawn 600 px wide.
				float scale = context.getResources().getDisplayMetrics().density;
				if (maxWidth > 0 && bitmap.getWidth() * scale > maxWidth)
					scale = (float) maxWidth / bitmap.getWidth();
				drawable.setBounds(0, 0, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
			}
		} catch (Exception e) {
			// A missing image takes no room.
		}
		return drawable;
	}
}
