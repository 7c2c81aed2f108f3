/*
 * Collects a flow of user availability flags for the contact screen: each emitted value is logged
 * and pushed into the contacts adapter's availability holder.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import android.annotation.SuppressLint
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

class AvailabilityCollector(private val fragment: ContactFragment) : FlowCollector<Boolean> {
    @SuppressLint("LogNotSmartMs")
    override suspend fun emit(value: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactFragmentKt", "initSubscribeEvent"),
            "CONTACT",
            "stateUserAvailability"
        )
        // Because of the safe calls, a value that arrives before the adapter or its availability
        // holder exists is dropped, not queued.
        fragment.contactsAdapter?.availability?.set(value)
    }
}
