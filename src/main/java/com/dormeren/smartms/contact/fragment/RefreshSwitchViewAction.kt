/*
 * Reacts to public visibility changes by refreshing the switch view's visibility and, only while a
 * conversation is in progress, reloading the contact list.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class RefreshSwitchViewAction(private val fragment: ContactFragment) : () -> Unit {
    override fun invoke() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactFragmentKt", "initObservers"),
            "CONTACT",
            " refresh switch view visibility after public visibility changes "
        )
        with(fragment) {
            updateSwitchViewVisibility()
            // Without an ongoing conversation, the list is left as it is.
            if (viewModel.isConversationInProgress) {
                loadSmartMsContactList()
            }
        }
    }
}
