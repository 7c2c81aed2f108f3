package util

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.util.Side

/**
 * Pads each view on both sides by the system bar and display cutout insets there, on top of the
 * view's own side padding (edge-to-edge layouts in landscape).
 */
fun setSideEdgeToEdgePadding(vararg views: View) {
    for (view in views) {
        val left = view.paddingLeft
        val right = view.paddingRight
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            v.setPadding(left + bars.left, v.paddingTop, right + bars.right, v.paddingBottom)
            insets
        }
    }
}

/**
 * Pads the view on [side] by the system bar and cutout inset there plus [extraPaddingDp] dp, and
 * at the bottom by the keyboard (IME) inset, on top of its own bottom padding.
 */
fun View.setImeAndEdgeToEdgePadding(side: Side, extraPaddingDp: Int) {
    val extra = (extraPaddingDp * resources.displayMetrics.density).toInt()
    val bottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
        if (side == Side.LEFT) {
            v.setPadding(bars.left + extra, v.paddingTop, v.paddingRight, bottom + ime.bottom)
        } else {
            v.setPadding(v.paddingLeft, v.paddingTop, bars.right + extra, bottom + ime.bottom)
        }
        insets
    }
}
