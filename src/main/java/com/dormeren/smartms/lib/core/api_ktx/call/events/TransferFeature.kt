/*
 * Reports whether transfer is enabled; init sets its type to the transfer-feature-changed string.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

class TransferFeature(val enabled: Boolean) :
    STWEvent() {
    init {
        type = TransferEventType.VOIP_CALL_SESSION_TRANSFER_FEATURE_CHANGED
    }
}
