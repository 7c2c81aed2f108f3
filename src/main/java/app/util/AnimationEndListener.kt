/*
 * Clears the owning animator's started flag when an animation ends, then runs the optional
 * callback. Both arity branches do the same work in the same order, so the flag is already false
 * while the callback runs.
 */
package app.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimationEndListener(val owner: TranslationAnimator, val callback: Function0<Unit>?, val arity: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        when (arity) {
            0 -> {
                this.owner.started = false
                val callback = this.callback
                if (callback != null) {
                    callback.invoke()
                    return
                }
                return
            }
            else -> {
                this.owner.started = false
                val callback = this.callback
                if (callback != null) {
                    callback.invoke()
                }
            }
        }
    }
}
