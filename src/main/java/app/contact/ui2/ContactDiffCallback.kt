/*
 * Tells DiffUtil when two list entries are the same item and when their shown content is
 * unchanged, with the rule set chosen by the variant number. Items are cast to STWContact or
 * STWContactDirectory according to the variant, so the list's element type must match the variant
 * or the cast throws ClassCastException.
 */
package app.contact.ui2

import androidx.recyclerview.widget.DiffUtil
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

/**
 * Diff rules for contact and directory lists; [variant] selects which rule set applies.
 */
class ContactDiffCallback<T : Any>(private val variant: Int) : DiffUtil.ItemCallback<T>() {

    /**
     * Variants 0 and 4 match STWContact by contactId, 1 and 3 match STWContactDirectory by
     * contactId, 2 uses STWContact equals, and 5 and any other number match by systemContactID.
     */
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return when (variant) {
            0 -> (oldItem as STWContact).contactId == (newItem as STWContact).contactId
            1 -> (oldItem as STWContactDirectory).contactId == (newItem as STWContactDirectory).contactId
            2 -> (oldItem as STWContact) == (newItem as STWContact)
            3 -> (oldItem as STWContactDirectory).contactId == (newItem as STWContactDirectory).contactId
            4 -> (oldItem as STWContact).contactId == (newItem as STWContact).contactId
            5 -> {
                // The STWSingleContact type is used here only to read systemContactID from the
                // directory entries.
                val oldContact: STWSingleContact = oldItem as STWContactDirectory
                val newContact: STWSingleContact = newItem as STWContactDirectory
                oldContact.systemContactID == newContact.systemContactID
            }
            else -> {
                val oldContact: STWSingleContact = oldItem as STWContactDirectory
                val newContact: STWSingleContact = newItem as STWContactDirectory
                oldContact.systemContactID == newContact.systemContactID
            }
        }
    }

    /**
     * Every variant compares with contentEquals; only the cast type differs, STWContact for 0, 2
     * and 4 and STWContactDirectory for all others.
     */
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return when (variant) {
            0 -> (oldItem as STWContact).contentEquals(newItem as STWContact)
            1 -> (oldItem as STWContactDirectory).contentEquals(newItem as STWContactDirectory)
            2 -> (oldItem as STWContact).contentEquals(newItem as STWContact)
            3 -> (oldItem as STWContactDirectory).contentEquals(newItem as STWContactDirectory)
            4 -> (oldItem as STWContact).contentEquals(newItem as STWContact)
            5 -> (oldItem as STWContactDirectory).contentEquals(newItem as STWContactDirectory)
            else -> (oldItem as STWContactDirectory).contentEquals(newItem as STWContactDirectory)
        }
    }
}
