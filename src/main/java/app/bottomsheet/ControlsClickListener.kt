/*
 * Click listener whose behaviour is fixed by kind at construction: a click with kind 0 does
 * nothing, and a click with any other kind throws UninitializedPropertyAccessException.
 */
package app.bottomsheet

import android.view.View
import com.giphy.sdk.ui.views.GPHVideoControls

internal class ControlsClickListener(private val controls: GPHVideoControls, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
            }
            else -> {
                throw UninitializedPropertyAccessException("lateinit property player has not been initialized")
            }
        }
    }
}
