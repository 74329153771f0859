/*
 * Runs once, after the first layout pass, to choose the spread detail screen's arrangement from
 * the container's measured size. It unregisters itself and stores width and height on the
 * activity. It then either stacks the card layer above the page view or places them side by side,
 * sets visibleHeight, and asks the activity to lay out the spread in the card area.
 */
package com.misatra.tarot;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.misatra.util.DisplayUtil;

class SpreadLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final SpreadDetailAct activity;
    private final LinearLayout layout;

    SpreadLayoutListener(SpreadDetailAct activity, LinearLayout layout){

        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that later layout passes, including those set off by the changes below,
        // do not run this again.
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.width = layout.getWidth();
        activity.height = layout.getHeight();

        LinearLayout.LayoutParams params;

        // Stack vertically on tablets or when taller than wide; otherwise side by side
        if ( DisplayUtil.isTablet || activity.height > activity.width ) {
            activity.stacked = true;
            layout.setOrientation(LinearLayout.VERTICAL);
            activity.cardLayer.setPadding(0, 0, 0, DisplayUtil.dp(4));
            // The card layer is 240 dp, and layoutSpread gets 236 dp, leaving room for the 4 dp
            // padding.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp(240));
            activity.cardLayer.setLayoutParams(params);

            activity.visibleHeight = activity.height - DisplayUtil.dp(240);
            if (DisplayUtil.isTablet) {
                activity.visibleHeight -= DisplayUtil.dp(44);
            }

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.weight = 1.0f;
            activity.pageView.setLayoutParams(params);
            activity.layoutSpread(activity.width, DisplayUtil.dp(236));
        }
        else {
            activity.stacked = false;
            layout.setOrientation(LinearLayout.HORIZONTAL);
            activity.cardLayer.setPadding(0, 0, DisplayUtil.dp(4), 0);
            params = new LinearLayout.LayoutParams(DisplayUtil.dp(240), LinearLayout.LayoutParams.MATCH_PARENT);
            activity.cardLayer.setLayoutParams(params);
            activity.visibleHeight = activity.height;
            // Side by side, the page view is given the remaining width explicitly.
            params = new LinearLayout.LayoutParams(activity.width - DisplayUtil.dp(240), LinearLayout.LayoutParams.MATCH_PARENT);
            activity.pageView.setLayoutParams(params);
            activity.layoutSpread(DisplayUtil.dp(236), activity.height);
        }
    }
}
