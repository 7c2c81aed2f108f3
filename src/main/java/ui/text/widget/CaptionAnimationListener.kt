package ui.text.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.dormeren.smartms.ui.view.CaptionImageView

/**
 * Listener of CaptionImageView.animateCaption (kind 4): a caption being shown is made visible as
 * the slide-in starts; a caption being hidden is gone once the slide-out and fade end.
 */
class CaptionAnimationListener(
    private val view: CaptionImageView,
    private val visible: Boolean,
    private val kind: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        if (visible) view.expandableTextView.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!visible) view.expandableTextView.visibility = View.GONE
    }
}
