/*
 * Receives each channel search result from a flow, logs its size and passes the list to the
 * callback on the main dispatcher, so the callback may update UI state.
 */
package com.dormeren.smartms.voip.viewmodel

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class ChannelListCollector(private val onNewContactList: (List<STWVoipChannel>?) -> Unit) :
    FlowCollector<List<STWVoipChannel>?> {

    override suspend fun emit(listContact: List<STWVoipChannel>?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("VoipChannelViewModel", "searchChannels"),
            "VOIP|VOIP_Channel",
            "searchChannels listContact ${listContact?.size} } "
        )

        // emit suspends until the callback returns. A null list is passed through as is and is
        // logged as size null.
        withContext(Dispatchers.Main) {
            onNewContactList(listContact)
        }
    }


}
