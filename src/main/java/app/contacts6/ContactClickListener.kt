/*
 * Click listener that reads the adapter's action callbacks only when clicked, so actions assigned
 * after binding still apply.
 */
package app.contacts6

import android.view.View
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class ContactClickListener(
    val adapter: ContactListAdapter,
    val contact: STWContact,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // kind 0 picks the primary action, 1 the secondary and any other value the tertiary; an
        // unset action makes the click a no-op.
        when (kind) {
            0 -> adapter.onPrimaryAction?.invoke(contact)
            1 -> adapter.onSecondaryAction?.invoke(contact)
            else -> adapter.onTertiaryAction?.invoke(contact)
        }
    }
}
