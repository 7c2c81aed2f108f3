package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.flow.FlowCollector

/**
 * The two feature subscriptions SettingMessageOptionsViewModel launches in its scope: index 0 is
 * the message acknowledgement ("settings.ack.allow.changed"), any other index the read
 * confirmation ("settings.read.receipt.status.changed") — the index split of
 * MessageOptionsStateUpdater (which writes the value into the matching flag of the state) and
 * MessageOptionsDisposableRegistrar (which hands the subscription to the view model).
 */
class MessageOptionsFeatureCollector(private val owner: SettingMessageOptionsViewModel, private val index: Int) {
    /** Suspends while collecting; each allowed value goes to the owner's state. */
    @Suppress("UNCHECKED_CAST")
    suspend fun collectAllowed() {
        val featureName = if (index == 0) "settings.ack.allow.changed" else "settings.read.receipt.status.changed"
        STWMessagesApi.getAllowedFeaturesAsFlow(
            featureName,
            owner.viewModelScope,
            MessageOptionsDisposableRegistrar(owner, index) as (Disposable) -> Unit
        ).collect(MessageOptionsStateUpdater(owner, index) as FlowCollector<Boolean>)
    }
}
