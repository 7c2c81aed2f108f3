/*
 * One-shot layout listener that unregisters itself on the first layout pass and hands the content
 * view's height to the action.
 */
package app.geolocation.map

import android.view.ViewTreeObserver

class MapHeightLayoutListener(private val observer: ViewTreeObserver,
                              private val fragment: WhereAreYouFragment,
                              private val action: (Int) -> Unit) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removing a listener from an observer that is no longer alive throws.
        if (observer.isAlive)
            observer.removeOnGlobalLayoutListener(this)

        action(fragment.binding.contentView.height)
    }
}
