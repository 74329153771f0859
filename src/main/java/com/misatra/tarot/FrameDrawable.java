/*
 * Draws an SVG picture stretched to fill a width-by-height area, inset by half the activity's
 * padding on each side.
 */
package com.misatra.tarot;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

class FrameDrawable extends PictureDrawable {
  
  final FeedbackLayoutListener listener;
  private final int     width;
  private final int     height;
  private final RectF    bounds;
  private final Picture picture;
  
  FrameDrawable(FeedbackLayoutListener l, Picture drawable, int w, RectF b, int h, Picture p) {
    super(drawable);
    listener = l;
    width = w;
    bounds = b;
    height = h;
    picture = p;
  }
  
  @Override
  public void draw(Canvas canvas) {
    // save and restore keep this drawable's transforms from affecting later drawing on the canvas.
    canvas.save();
    canvas.translate(listener.activity.padding/2, listener.activity.padding/2);
    // With padding 20, width 420 and a view box 200 wide, the frame shifts by 10 and scales x by
    // 400/200 = 2, spanning 10 to 410.
    canvas.scale((width-listener.activity.padding)/(bounds.right-bounds.left), 
                 (height-listener.activity.padding)/(bounds.bottom-bounds.top));
    // Offsetting by the view box origin puts a box that starts at a nonzero left or top at the
    // inset corner.
    canvas.translate(-bounds.left, -bounds.top);
    canvas.drawPicture(picture);
    canvas.restore();
  }
  
}
