/*
 * Takes each list of single contacts a flow emits, logs its size at debug level, then hands the
 * list to the callback on the main dispatcher through a new notifier.
 */
package com.dormeren.smartms.contact.viewModel

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class SingleMembersCollector(
    private val listOfSingleContactsChangedCallback: (List<STWSingleContact>?) -> Unit
) :
    FlowCollector<List<STWSingleContact>?> {

    override suspend fun emit(value: List<STWSingleContact>?) {
        // The safe call logs a null list's size as null instead of throwing.
        STWLoggerHelper.LOGGER.d(
            Pair.create("RecipientSelectViewModel", "getSingleMembers"),
            "MESSAGE",
            "listOfSingleContacts  size =  ${value?.size}"
        )

        // The callback runs on the main thread, and emit waits for it before the next list
        // arrives.
        withContext(Dispatchers.Main) {

            SingleMembersChangedNotifier(
                listOfSingleContactsChangedCallback,
                value
            ).invoke()
        }
    }
}
