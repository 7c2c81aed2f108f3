/*
 * Shows the loading state, then fetches subscriber details for one phone number as LiveData and
 * passes each emitted value to SubscriberDetailsResultCollector.
 */
package app.contact.ui

import androidx.lifecycle.asFlow
import app.dispatch2.SubscriberDetailsResultCollector
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

/**
 * Collects subscriber details from contact API.
 */
class SubscriberDetailsCollector(
    private val activity: ContactBusinessDetailActivityKt,
    private val phoneNumber: String
) {
    suspend fun collect() {
        activity.startLoading()
        val liveData = STWContactApi.getSubscriberDetailsByNumber(
            activity,
            phoneNumber
        )
        // LiveData.asFlow never completes by itself, so collect() keeps suspending until its
        // coroutine is cancelled.
        liveData.asFlow().collect(SubscriberDetailsResultCollector(activity))
    }
}
