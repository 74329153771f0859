/*
 * Moves a view along a Path, turning it to follow the path's direction. Each frame takes the point
 * and tangent at the elapsed fraction of the length, rotates about the pivot, then translates the
 * view's origin onto that point.
 */
package com.misatra.tarot;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class PathAnimation extends Animation {
  private Path path;
  private PathMeasure pathMeasure;
  
  private float pathLength;
  private float[] position;
  private float[] tangent;
  
  //
  // Pivot is required for correct rotation!
  //
  private int pivotX, pivotY;

  PathAnimation(Path p, int pivotX, int pivotY) {
      super();
      path = p;
      pathMeasure = new PathMeasure(path, false);

      this.pathLength = pathMeasure.getLength();
      
      position = new float[2];
      tangent = new float[2];
      
      this.pivotX = pivotX;
      this.pivotY = pivotY;
  }

  @Override
  public void applyTransformation(float interpolatedTime, Transformation transformation) {
      transformation.getMatrix().reset();

      pathMeasure.getPosTan(pathLength * interpolatedTime, position, tangent);
      // The tangent angle plus 90 degrees is folded into -180..180. A tangent of (1,0) gives 90,
      // and (0,-1) gives 0.
      float angle = (float)(180D * Math.atan2(tangent[1], tangent[0])/Math.PI + 90);
      if (angle > 180) {
      	angle -= 360;
      }
      transformation.getMatrix().preRotate(angle, pivotX, pivotY);
      transformation.getMatrix().postTranslate(position[0], position[1]);
  }
}
