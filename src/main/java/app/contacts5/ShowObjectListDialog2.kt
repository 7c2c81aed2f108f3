/*
 * ContactFilter case holding phones and a display name; toString names the class
 * ShowObjectListDialog.
 */
package app.contacts5

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone

data class ShowObjectListDialog2(val phones: List<STWPhone>, val displayName: String) : ContactFilter() {
    override fun toString(): String = "ShowObjectListDialog(phones=$phones, displayName=$displayName)"
}
