/*
 * Records the size its parent offers in the activity's width and height hints before measuring its
 * children, so FitImageView can read them in its own onMeasure.
 */
package com.misatra.tarot;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

class SizeReportingLayout extends LinearLayout {
	final EditTextAct activity;
	
	SizeReportingLayout(EditTextAct activity, Context context) {
		super(context);
		this.activity = activity;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		activity.widthHint = View.MeasureSpec.getSize(widthMeasureSpec);
		activity.heightHint = View.MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
