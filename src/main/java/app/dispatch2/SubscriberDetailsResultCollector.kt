package app.dispatch2

import app.contact.ui.SubscriberDetailsObserver
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Hands each loaded subscriber to a SubscriberDetailsObserver of the contact detail screen, on the main
 * thread; null results are skipped. (Kind 16 of UiStateCollector.)
 */
class SubscriberDetailsResultCollector(@JvmField val target: ContactBusinessDetailActivityKt) : FlowCollector<STWSubscriberDetails?> {

    override suspend fun emit(value: STWSubscriberDetails?) {
        val result = value
        if (result != null) {
            withContext(Dispatchers.Main) {
                SubscriberDetailsObserver(
                    result,
                    target
                ).observe()
            }
        }
    }
}
