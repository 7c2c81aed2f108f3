package app.callbacks

import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Collects the call view model's forwarded contact name flow into a [CallForwardCollector].
 */
suspend fun CoroutineScope.collectCallState(activity: WaitingVoipSessionActivity) {
    // Suspends for as long as the flow keeps emitting; the collector is given this scope so it can
    // launch work tied to the collection.
    activity.getCallViewModel().forwardedContactName.collect(CallForwardCollector(this, activity))
}
