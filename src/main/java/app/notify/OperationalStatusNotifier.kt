/*
 * Receives account operational-status events and passes them to registered listeners. It tells the
 * base EventBus which three event classes and three filter keys it handles. dispatchEvent logs
 * each event, calls the matching callback on every listener in listeners, and then hands the event
 * to the base dispatch. The listeners set is the only state; it is shared by every caller through
 * this singleton object and filled from outside. For any event, the listener callbacks always run
 * before the bus subscribers see it.
 */
package app.notify

import android.util.Pair
import app.api.EventBus
import com.dormeren.smartms.lib.core.api.account.settings.STWOperationStatusListener
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.logger.Logger
import java.util.HashSet

object OperationalStatusNotifier : EventBus() {
    /**
     * HashSet holds each listener once and gives no defined call order. A listener must not add or
     * remove listeners from inside a callback, since the loop iterators fail fast with
     * ConcurrentModificationException.
     */
    @JvmField
    val listeners = HashSet<STWOperationStatusListener>()

    /**
     * Each class listed here has its own branch in dispatchEvent.
     */
    override fun defaultEvents() =
        arrayListOf<Class<*>>(
            AccountEvents.OperationalStatusUpdated::class.java,
            AccountEvents.OperationalStatusListChanged::class.java,
            AccountEvents.OperationStatusAvailability::class.java,
        )

    override fun defaultFilters(): ArrayList<String> =
        arrayListOf(
            "account.operational_status.state.updated",
            "account.operational_status.state.changed",
            "account.operational_status.state.feature_changed",
        )

    /**
     * Events of other types skip every branch but are still passed on to the bus subscribers.
     */
    override fun dispatchEvent(event: STWEvent) {
        Logger.d(
            Pair.create("OperationalStatusNotifier", "dispatchAction"),
            "OPERATIONAL_STATUS",
            "dispatch operational status event $event"
        )
        when (event) {
            is AccountEvents.OperationStatusAvailability -> dispatchOperationalStatusFeatureChanged(event.enabled)
            is AccountEvents.OperationalStatusListChanged -> dispatchOperationalStatusListChanged()
            is AccountEvents.OperationalStatusUpdated -> dispatchOperationalStatusUpdated(
                event.operationalStatusId
            )
        }
        // Running super last is what puts listener callbacks ahead of the bus subscribers.
        super.dispatchEvent(event)
    }

    private fun dispatchOperationalStatusFeatureChanged(state: Boolean) {
        Logger.d(
            Pair.create("OperationalStatusNotifier", "dispatchOperationalStatusFeatureChanged"),
            "OPERATIONAL_STATUS",
            "dispatch operational status feature changed"
        )
        // A listener that throws stops the loop, so later listeners miss the event and
        // the bus subscribers are not reached.
        for (listener in listeners) {
            listener.onOperationalStatusFeatureChanged(state)
        }
    }

    private fun dispatchOperationalStatusListChanged() {
        Logger.d(
            Pair.create("OperationalStatusNotifier", "dispatchOperationalStatusListChanged"),
            "OPERATIONAL_STATUS",
            "dispatch operational status list changed"
        )
        for (listener in listeners) {
            listener.onOperationalStatusListChanged()
        }
    }

    private fun dispatchOperationalStatusUpdated(operationalStatusId: Int) {
        Logger.d(
            Pair.create("OperationalStatusNotifier", "dispatchOperationalStatusUpdated"),
            "OPERATIONAL_STATUS",
            "dispatch user operational status updated"
        )
        for (listener in listeners) {
            listener.onOperationalStatusUpdated(operationalStatusId)
        }
    }
}
