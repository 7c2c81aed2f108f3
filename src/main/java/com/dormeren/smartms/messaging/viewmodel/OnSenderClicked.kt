/*
 * Opens the contact details of a message's sender through ContactUseCase, or only writes a debug
 * log when the sender is null.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.util.Pair
import app.contact2.ContactUseCase
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

internal suspend fun MessageActivityViewModel.openSenderDetails(sender: STWSingleContact?, context: Context) {
    if (sender != null) {
        ContactUseCase.openContactDetails(context, sender, false, null)
    } else {
        // Nothing is shown to the user here; the log reuses the acknowledgment tag.
        STWLoggerHelper.LOGGER.d(Pair.create("MessageActivityViewModel", "onAcknowledgmentClicked"), "MESSAGE", "Sender in not found")
    }
}
