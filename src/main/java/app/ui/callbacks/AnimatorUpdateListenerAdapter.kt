/*
 * Routes ValueAnimator updates to one of many target kinds through a single listener class. An
 * integer type code picks the branch, and that branch casts the stored target to the class it
 * expects and applies the current value. A wrong target class or animated value type for the code
 * throws ClassCastException on the first frame. The same instance is called once per animation
 * frame.
 */
package app.ui.callbacks

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.view.Window
import anim.DefaultInterpolator
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import color.MathUtils
import com.giphy.sdk.ui.views.VideoBufferingIndicator
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.material.internal.ClippableRoundedCornerLayout
import effects.AnimatedEffect
import fade.DrawableFader
import overlay.FadingOverlay
import progress.ProgressTarget
import scrim.ScrimDefaults
import transition.FieldUpdater

class AnimatorUpdateListenerAdapter(
    val target: Any,
    val type: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                // Types 0, 2, 3, 5 and 9 require the animator to produce Float values.
                val progress = animation.animatedValue as Float
                val view = target as ClippableRoundedCornerLayout
                view.a(view.getLeft(), view.getTop(), view.getRight(), view.getBottom(), progress)
            }
            1 -> {
                // This reads animatedFraction rather than animatedValue, so it works whatever
                // value type the animator holds.
                val alpha = DefaultInterpolator.lerp(ScrimDefaults.ALPHA, animation.animatedFraction, 0)
                // -1728053248 is 0x99000000, a translucent black scrim
                (target as DrawerLayout).setScrimColor(MathUtils.withAlpha(-1728053248, alpha))
            }
            2 -> {
                val progress = animation.animatedValue as Float
                (target as ProgressTarget).setProgress(progress)
            }
            3 -> {
                val progress = animation.animatedValue as Float
                (target as AnimatedEffect).applyValue(progress)
            }
            4 -> {
                // The colour types 4, 6 and 8 require Int animated values.
                val color = animation.animatedValue as Int
                (target as Window).setStatusBarColor(color)
            }
            5 -> {
                val alpha = animation.animatedValue as Float
                val updater = target as FieldUpdater
                updater.view.setAlpha(alpha)
            }
            6 -> {
                val holder = target as RecyclerView.ViewHolder
                val color = animation.animatedValue as Int
                holder.itemView.setBackgroundColor(color)
            }
            7 -> {
                // Type 7 needs an Int because Drawable.setAlpha takes 0 to 255.
                val alpha = animation.animatedValue as Int
                val listener = target as DrawableFader
                (listener.drawable as Drawable).setAlpha(alpha)
            }
            8 -> {
                val view = target as VideoBufferingIndicator
                val color = animation.animatedValue as Int
                view.setBackgroundColor(color)
            }
            9 -> {
                val listener = target as DefaultTimeBar
                listener.W0 = animation.animatedValue as Float
                listener.invalidate(listener.a)
            }
            else -> {
                val fraction = animation.animatedValue as Float
                val binder = target as FadingOverlay
                // The fraction is scaled to 0 to 255 for setAlpha, so 0.5 gives 127.5, which toInt
                // truncates to 127. fadeProgress keeps the unscaled fraction.
                binder.fadeTarget.setAlpha((fraction * 255f).toInt())
                binder.fadeProgress = fraction
            }
        }
    }
}
