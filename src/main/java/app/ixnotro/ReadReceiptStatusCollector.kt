/*
 * Collects the messages feature flow for the read-receipt-status change event into the same
 * updater type as the acknowledgement collector, using index 1.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

suspend fun readReceiptStatusCollector(y: SettingMessageOptionsViewModel) {
    STWMessagesApi.getAllowedFeaturesAsFlow(
        "settings.read.receipt.status.changed",
        y.viewModelScope,
        MessageOptionsDisposableAdder(y, 1),
    ).collect(
        MessageOptionsStateUpdater(y, 1)
    )
}
