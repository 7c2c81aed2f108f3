/*
 * Runs a 300 ms decelerating ValueAnimator that moves one view vertically by setting its
 * translationY to each animated value. The controller registers itself as both the update listener
 * and the lifecycle listener. The view is made visible when the animation starts, and when it ends
 * the optional GeolocationFragment listener has its firstZoom flag flipped.
 */
package app.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.geolocation.map.GeolocationFragment;

public final class ExpandAnimationController implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
   public GeolocationFragment listener;
   public float startTranslation;
   public float endTranslation;
   public final ValueAnimator animator;
   public final View view;

   public ExpandAnimationController(View view) {
      this.view = view;
      float density = view.getResources().getDisplayMetrics().density;
      // A pivot at the top edge anchors any scaling to the view's top edge instead of its centre.
      view.setPivotY(0.0F);
      ValueAnimator valueAnimator = ValueAnimator.ofFloat();
      valueAnimator.setDuration(300L);
      valueAnimator.setInterpolator(new DecelerateInterpolator());
      valueAnimator.addUpdateListener(this);
      valueAnimator.addListener(this);
      this.animator = valueAnimator;
   }

   public final void onAnimationCancel(Animator animation) {
   }

   public final void onAnimationEnd(Animator animation) {
      GeolocationFragment holder = this.listener;
      if (holder != null) {
         GeolocationFragment fragment = holder;
         // XOR with true flips the flag, so each completed run toggles it: false becomes true, and
         // the next run sets it back to false.
         fragment.firstZoom ^= true;
      }

   }

   public final void onAnimationRepeat(Animator animation) {
   }

   public final void onAnimationStart(Animator animation) {
      this.view.setVisibility(0);
   }

   public final void onAnimationUpdate(ValueAnimator animation) {
      float translation = (Float)animation.getAnimatedValue();
      this.view.setTranslationY(translation);
      View target = this.view;
      float y = target.getY();
      int top = target.getTop();
   }
}
