/*
 * Click listener that hands its stored directory to an optional callback; with a null callback a
 * click does nothing.
 */
package app.contacts6

import android.view.View
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

class DirectoryCallbackListener(
    val callback: ((STWContactDirectory) -> Unit)?,
    val directory: STWContactDirectory,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Every kind, listed or not, makes the same call.
        when (kind) {
            0 -> callback?.invoke(directory)
            1 -> callback?.invoke(directory)
            else -> callback?.invoke(directory)
        }
    }
}
