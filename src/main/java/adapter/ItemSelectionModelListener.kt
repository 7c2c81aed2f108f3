package adapter

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

/**
 * Told by a selectable contact list adapter whenever its selection changes, with the contacts
 * now checked (MBGroupSelectionActivity copies them into its selected list).
 */
interface ItemSelectionModelListener {
    fun onSelectionChanged(checkedPositions: List<STWContact>)
}
