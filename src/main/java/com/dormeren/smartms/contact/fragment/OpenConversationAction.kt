/*
 * Handles the open-conversation button: with nothing selected it shows an alert for starting a new
 * conversation, otherwise it asks the view model to create or open a conversation with the
 * selected contacts and then leaves selection mode.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import d9.AlertHelper
import java.util.ArrayList

class OpenConversationAction(private val fragment: ContactFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.selectionState?.items.isNullOrEmpty()) {
            fragment.activity?.let { AlertHelper.show(it, newConversation = true) }
        } else {
            fragment.context?.let { context ->
                fragment.apply {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactFragmentKt", "initObservers"),
                        "CONTACT",
                        "open conversation button is pressed "
                    )
                    // Only STWContact items are passed, so a selection of two contacts and one
                    // other item yields a two-element list.
                    viewModel.createOrOpenConversation(context, ArrayList(selectionState?.items?.filterIsInstance<STWContact>().orEmpty()))
                }
            }
            // This runs even when the context is null, so selection mode is always cleared once a
            // selection existed.
            with(fragment) {
                updateSelectionMode(false)
            }
        }
    }
}
