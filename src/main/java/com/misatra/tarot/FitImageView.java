/*
 * Sizes an image view to the activity's image, shrunk to fit a third of the width hint and the
 * full height hint, which SizeReportingLayout records while measuring.
 */
package com.misatra.tarot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.widget.ImageView;

import com.misatra.util.DisplayUtil;

class FitImageView extends ImageView {
	final EditTextAct activity;
	
	FitImageView(EditTextAct activity, Context context) {
		super(context);
		this.activity = activity;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (activity.imageSize != null) {
			Point maxSize = new Point(activity.widthHint / 3, activity.heightHint);
			float scale = DisplayUtil.fitScale(activity.imageSize, maxSize);
			// A scale below 1 shrinks the image, rounding to the nearest pixel: 900x600 at 0.5
			// gives 450x300. Images that already fit keep their own size and are never enlarged.
			if (scale < 1) {
				maxSize.x = (int)((activity.imageSize.x * scale) + 0.5);
				maxSize.y = (int)((activity.imageSize.y * scale) + 0.5);
			} else
				maxSize = activity.imageSize;
			setMeasuredDimension(maxSize.x, maxSize.y);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
