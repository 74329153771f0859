/*
 * Measures itself to the height of its HTML and draws it inside the padding. Measuring,
 * getTotalHeight and drawing all go through layoutAt, which keeps one layout and rebuilds it only
 * when setHtml is called or the text width changes.
 */
package com.misatra.text;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.view.View;

import com.misatra.tarot.Prefs;

/**
 * A block of HTML as tall as its text. Before it is laid out its width is the default width.
 */
public class RichTextView extends View {
	private String html = "";
	private String basePath;
	/**
	 * Width asked for when measuring if positive, and the width getTotalHeight uses before the
	 * view has one.
	 */
	private int defaultWidth;
	private StaticLayout layout;

	public RichTextView(Context context) {
		super(context);
	}

	public void setHtml(String html, String basePath) {
		this.html = html;
		this.basePath = basePath;
		layout = null;
		requestLayout();
		invalidate();
	}

	public void setDefaultWidth(int width) {
		defaultWidth = width;
		requestLayout();
	}

	private StaticLayout layoutAt(int width) {
		// Padding comes off first; the result is at least 1 so a narrow view still lays out.
		width = Math.max(1, width - getPaddingLeft() - getPaddingRight());
		// Text size is read only on a rebuild, so a change of Prefs.fontSize shows after setHtml
		// or a width change.
		if (layout == null || layout.getWidth() != width)
			layout = HtmlText.layout(HtmlText.parse(getContext(), html, basePath, width),
					HtmlText.paint(HtmlText.textSize(getContext(), Prefs.fontSize)), width);
		return layout;
	}

	// Height of the text at the view's width (the default width before layout), with padding
	public int getTotalHeight() {
		return layoutAt(getWidth() > 0 ? getWidth() : defaultWidth).getHeight() + getPaddingTop() + getPaddingBottom();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// resolveSize lets the parent's spec cap or force the default width: a default of 300
		// under AT_MOST 250 gives 250; without a default the spec's size is used.
		int width = resolveSize(defaultWidth > 0 ? defaultWidth : MeasureSpec.getSize(widthSpec), widthSpec);
		// The height follows from the layout at the resolved width, so the view is exactly as tall
		// as its text.
		int height = layoutAt(width).getHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		layoutAt(getWidth()).draw(canvas);
		canvas.restore();
	}
}
