/*
 * Animates a view's layout width from a start value to an end value by rewriting its LayoutParams
 * on each frame and requesting a new layout.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class WidthAnimation extends Animation {
   public final double widthDelta;
   public final int startWidth;
   public final View target;

   public WidthAnimation(View target, int startWidth, int endWidth) {
      this.target = target;
      this.startWidth = startWidth;
      this.widthDelta = endWidth - startWidth;
   }

   public void applyTransformation(float interpolatedTime, Transformation transformation) {
      View view = this.target;
      ViewGroup.LayoutParams params = view.getLayoutParams();
      // Example: start 100, end 300 and interpolated time 0.5 give 100 + 200 × 0.5 = 200; the
      // double result is truncated to an int.
      params.width = (int)(this.startWidth + this.widthDelta * interpolatedTime);
      view.requestLayout();
   }

   public boolean willChangeBounds() {
      return true;
   }
}
