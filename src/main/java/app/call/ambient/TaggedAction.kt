/*
 * Packs several unrelated deferred actions into one zero-argument function object. kind picks the
 * branch inside invoke, and arg and target are cast there to the types that branch needs, so a
 * mismatched pair fails with ClassCastException when invoked, not when built. Kinds 0, 1 and 2
 * have their own branches, and every other value falls through to the probe-manager send. Every
 * branch except kind 1 returns Unit.
 */
package app.call.ambient

import android.util.Pair
import app.config3.PageFetcherSource
import app.contacts8.CompanyContactSearch
import app.contacts8.PhoneContactsViewModel
import app.continuation2.ProbeScenarioManager
import app.continuation2.SendDataJob
import app.messages2.MessageListAdapter2
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.ambientListening.view.VoIPAmbientListeningView
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.util.MessageListItems
import kotlinx.coroutines.launch

/** Runs one of several small actions, picked by [kind], on [target] with [arg]. */
class TaggedAction(
    val kind: Int,
    val arg: Any?,
    val target: Any?,
) : () -> Any {

    /**
     * This constructor takes the receiver before the value and swaps them, so value becomes arg
     * and receiver becomes target.
     */
    constructor(discriminant: Int, receiver: Any?, value: String) : this(discriminant, value, receiver)

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val callerName = arg as String
                val view = target as VoIPAmbientListeningView
                // An empty caller name leaves the current info text unchanged.
                if (callerName.isNotEmpty()) {
                    view.binding.callInfoText
                        .updateMessageInfo(callerName + " " + view.context.getString(R.string.va_receiving_call))
                }
            }
            // This is the only branch whose result is not Unit; the caller gets a new paging
            // source wrapping a search over the given query.
            1 -> return PageFetcherSource(CompanyContactSearch(target as PhoneContactsViewModel, arg as String))
            2 -> {
                val adapter = target as MessageListAdapter2
                val clicked = arg as MessageListItems.Messages
                val threadId = clicked.threadId
                if (threadId != null) {
                    // threadId is converted with toInt and passed as the click index; a null
                    // threadId or a missing handler drops the click silently.
                    val index: Int = threadId.toInt()
                    val handler = adapter.onMessageClick
                    if (handler != null) {
                        handler.invoke(index)
                    }
                }
            }
            else -> {
                val manager = target as ProbeScenarioManager
                val phoneNumber = arg as String
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProbeScenarioManager", "scheduleCall"),
                    "PROBE",
                    "ScheduleCall : time to trigger the call"
                )
                // The send is posted to the manager's main handler, so it starts on a later turn
                // of that handler's loop and runs in the manager's coroutine scope, not on the
                // caller's stack.
                manager.mainHandler.post { manager.scope.launch { SendDataJob(manager, phoneNumber)(this) } }
            }
        }
        return Unit
    }
}
