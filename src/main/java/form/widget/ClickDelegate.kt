/*
 * Forwards each click to the callback with the clicked view; every kind value takes the same
 * branch.
 */
package form.widget

import android.view.View

class ClickDelegate(private val callback: (View?) -> Unit, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) = when (kind) {
        0 -> {
            callback(v)
        }
        else -> {
            callback(v)
        }
    }
}
