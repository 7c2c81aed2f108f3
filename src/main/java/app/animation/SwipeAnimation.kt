/*
 * Maps an animation's interpolated time onto either a SwipeRefreshLayout or a TransitionFragment,
 * picking the step by a mode fixed at construction. Modes 0 to 4 treat the receiver as the layout,
 * and every other mode treats it as the fragment. The public constructors pair each receiver type
 * with its mode.
 */
package app.animation

import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.transition.TransitionFragment
import kotlin.math.abs

/**
 * Animation whose steps, selected by [mode], drive a [SwipeRefreshLayout] or a fragment transition.
 */
class SwipeAnimation private constructor(
    @JvmField val mode: Int,
    @JvmField val receiver: Any
) : Animation() {

    /**
     * The mode must be 0 to 4, because any other value reaches the fragment branch and the cast
     * throws ClassCastException.
     */
    constructor(layout: SwipeRefreshLayout, mode: Int) : this(mode, layout)

    constructor(fragment: TransitionFragment) : this(5, fragment)

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation?) {
        when (mode) {
            0 -> (receiver as SwipeRefreshLayout).setAnimationProgress(interpolatedTime)
            // Runs progress backwards, so at time 0.3 the layout gets 0.7.
            1 -> (receiver as SwipeRefreshLayout).setAnimationProgress(1.0f - interpolatedTime)
            2 -> {
                val swipeRefreshLayout = receiver as SwipeRefreshLayout
                val targetTop = if (!swipeRefreshLayout.a1) swipeRefreshLayout.Q0 - abs(swipeRefreshLayout.P0) else swipeRefreshLayout.Q0
                val startTop = swipeRefreshLayout.N0_3
                // Moves linearly from N0_3 to the target and subtracts x.top, so the setter gets a
                // relative shift; with N0_3 10, target 100 and time 0.5 the top lands at 55.
                swipeRefreshLayout.setTargetOffsetTopAndBottom((startTop + ((targetTop - startTop) * interpolatedTime).toInt()) - swipeRefreshLayout.x.top)
                val progressDrawable = swipeRefreshLayout.S0
                val scale = 1.0f - interpolatedTime
                val ring = progressDrawable.ring
                // The scale is only written when it changes, but the drawable is redrawn on every
                // frame.
                if (scale != ring.progressScale) {
                    ring.progressScale = scale
                }
                progressDrawable.invalidateSelf()
            }
            3 -> (receiver as SwipeRefreshLayout).k(interpolatedTime)
            4 -> {
                val swipeRefreshLayout2 = receiver as SwipeRefreshLayout
                // Scales O0 down to zero, so with O0 0.8 and time 0.25 the progress is 0.6.
                swipeRefreshLayout2.setAnimationProgress(swipeRefreshLayout2.O0 - (interpolatedTime * swipeRefreshLayout2.O0))
                swipeRefreshLayout2.k(interpolatedTime)
            }
            else -> {
                super.applyTransformation(interpolatedTime, transformation)
                val fragment = receiver as TransitionFragment
                // The second argument is true whenever the fragment is not resumed at that frame.
                fragment.applyTransitionProgress(interpolatedTime, !fragment.isResumed)
            }
        }
    }
}
