/*
 * Click listener that passes its stored contact to an optional callback; with a null callback a
 * click does nothing.
 */
package app.contacts6

import android.view.View
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class ContactCallbackListener(
    val callback: ((STWContact) -> Unit)?,
    val contact: STWContact,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Every value of kind, listed or not, makes the same call with the same contact.
        when (kind) {
            0 -> callback?.invoke(contact)
            1 -> callback?.invoke(contact)
            else -> callback?.invoke(contact)
        }
    }
}
