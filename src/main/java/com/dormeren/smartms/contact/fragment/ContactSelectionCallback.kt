/*
 * Reacts to a change in the number of selected items in ContactFragment. It logs the count and
 * refreshes the bottom bar icons. Only when selectionAction is 3 and instantPtt is off does it
 * also show or hide the push button and hand it the selection.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class ContactSelectionCallback(private val contactFragment: ContactFragment) : (Int) -> Unit {
    override fun invoke(count: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactFragmentKt", "handleSelectionCallback"),
            "CONTACT",
            "refreshContactBottomBarIcons count = $count"
        )

        // The bottom bar receives the selection mode, the count, the action and the selected items
        // narrowed to STWContact; binding must be non-null here.
        contactFragment.binding!!.header.contactBottomBar.refreshIcons(
            contactFragment.viewModel.isSelectionMode.value, count,
            source = contactFragment.selectionAction, selectedItems = contactFragment.selectionState?.items?.filterIsInstance<STWContact>()
        )

        // in this selection mode the push button follows the current selection
        if (3 == contactFragment.selectionAction) {
            if (!contactFragment.instantPtt) {
                // A zero count hides the button and clears its list; any other count shows it,
                // sets state 5 and passes the current items.
                if (count == 0) {
                    contactFragment.setPushButtonVisible(false)
                    contactFragment.binding!!.header.pttButton.phoneContactSelectedListForPoc = null
                } else {
                    contactFragment.setPushButtonVisible(true)
                    contactFragment.binding!!.header.pttButton.pushButtonState = 5
                    contactFragment.binding!!.header.pttButton.phoneContactSelectedListForPoc = contactFragment.selectionState?.items as ArrayList<STWContact>?
                }
            }
        }
    }
}
