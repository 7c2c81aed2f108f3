package app.util

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the view on one side by the system bar and cutout inset there plus a fixed extra padding,
 * keeping its other padding; the insets pass on unchanged.
 */
class SidePaddingListener(private val side: Side, private val extraPadding: Int) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        if (side == Side.LEFT) {
            view.setPadding(bars.left + extraPadding, view.paddingTop, view.paddingRight, view.paddingBottom)
        } else {
            view.setPadding(view.paddingLeft, view.paddingTop, bars.right + extraPadding, view.paddingBottom)
        }
        return insets
    }
}
