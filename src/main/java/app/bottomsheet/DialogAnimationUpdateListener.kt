/*
 * Forwards each frame of a ValueAnimator to a DialogSheet, chosen by kind: kind 0 hands the
 * animated Float to updateAnimatedValue, and any other kind stores it as dialogTranslation and
 * moves dialogView vertically by it. In both cases the animator must produce Float values, or the
 * cast fails.
 */
package app.bottomsheet

import android.animation.ValueAnimator

internal class DialogAnimationUpdateListener(private val sheet: DialogSheet, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                sheet.updateAnimatedValue(animation?.getAnimatedValue() as Float)
            }
            else -> {
                sheet.dialogTranslation = animation!!.getAnimatedValue() as Float
                sheet.dialogView.translationY = sheet.dialogTranslation
            }
        }
    }
}
