/*
 * Routes SDK events into a MainScreenViewModel according to the kind fixed at construction. Kind 0
 * copies the new connection state into connectionStatus. Kind 1 logs the call forwarding
 * modification flag and applies it on the view model's scope. Every other kind ignores the event
 * and re-reads the cloud storage quota into userFlow. Kinds 0 and 1 cast the event to the type
 * they expect.
 */
package app.dispatch3

import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoIPFeatureChanges
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import app.voip4.CloudStorageHelper
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountEventListener(
    private val owner: MainScreenViewModel,
    private val kind: Int
) : STWEventListener<STWEvent> {

    override fun onEvent(event: STWEvent) {
        when (kind) {
            0 -> {
                // An event of any other type throws ClassCastException here, so kind 0 must only
                // be registered for connection state changes.
                val new = (event as AccountEvents.ConnectionStateChanged).connectionState
                owner.connectionStatus.update { new }
            }
            1 -> {
                val isEnabled = (event as VoIPFeatureChanges.CallForwardingSettingsModificationFeatureChanges).isEnable
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "MainScreenViewModel",
                        "subscribeForCallForwardSettings"
                    ),
                    "APPLICATION",
                    "isEnabled: $isEnabled"
                )
                // booleanStateSetter suspends, so it runs in a coroutine that is cancelled
                // together with the view model.
                owner.viewModelScope.launch {
                    booleanStateSetter(owner, isEnabled)
                }
            }
            else -> owner.userFlow.value = CloudStorageHelper.isQuotaExceeded()
        }

    }
}
