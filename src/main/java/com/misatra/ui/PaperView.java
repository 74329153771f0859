/*
 * Fills the view with one rounded rectangle; the setters store the radius or the paint colour and
 * call invalidate, so the next onDraw repaints with them.
 */
package com.misatra.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A sheet of paper: its whole size filled with one colour, corners rounded by the radius.
 */
public class PaperView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float radius;

	public PaperView(Context context) {
		super(context);
	}

	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bounds are taken from the current size on every draw, so a resize needs no extra
		// call.
		bounds.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(bounds, radius, radius, paint);
	}
}
