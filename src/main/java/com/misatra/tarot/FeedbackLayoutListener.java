/*
 * Once the feedback layout has been measured, gives it a background: the paper colour, with an SVG
 * frame on top that is scaled to the layout's size. The listener removes itself on the first call,
 * so the background is built once. Width and height are read here because they hold real sizes
 * only after layout.
 */
package com.misatra.tarot;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.caverock.androidsvg.SVG;
import com.misatra.util.DisplayUtil;

class FeedbackLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  
  final FeedbackAct activity;
  private final LinearLayout layout;
  
  FeedbackLayoutListener(FeedbackAct a, LinearLayout feedbackLayout) {
    activity = a;
    layout = feedbackLayout;
  }
  
  @SuppressWarnings("deprecation")
  @Override
  public void onGlobalLayout() {
    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    int width  = layout.getWidth();
    int height = layout.getHeight();
    // When DisplayUtil.enabled is false, nothing is built and the layout keeps its current
    // background.
    if (DisplayUtil.enabled) {
      Drawable[] layers = new Drawable[2];
      layers[0] = new ColorDrawable(TarotApp.getIntSetting("paperColor"));
      SVG vector  = AssetLoader.loadVector("Common", "nuvoFrame.svg");
      RectF bounds = vector.getDocumentViewBox();
      Picture frame = vector.renderToPicture();
      // The same Picture goes in twice: once as the PictureDrawable's content, and once for
      // FrameDrawable's own scaled drawing.
      layers[1] = new FrameDrawable(this, frame, width, bounds, height, frame);
      LayerDrawable background = new LayerDrawable(layers);
      layout.setBackgroundDrawable(background);
      // Software rendering is set because Canvas.drawPicture is not supported on
      // hardware-accelerated canvases in older Android releases.
      layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }
}
