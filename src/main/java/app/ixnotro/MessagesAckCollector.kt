/*
 * Collects the messages feature flow for the acknowledgement-allowed change event, in the view
 * model's scope, into its state updater with index 0.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

suspend fun messagesAckCollector(y: SettingMessageOptionsViewModel) {
    STWMessagesApi.getAllowedFeaturesAsFlow(
        "settings.ack.allow.changed",
        y.viewModelScope,
        MessageOptionsDisposableAdder(y, 0),
    ).collect(
        MessageOptionsStateUpdater(y, 0)
    )
}
