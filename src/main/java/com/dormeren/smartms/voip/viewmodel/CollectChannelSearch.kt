/*
 * Runs the channel search flow only while the lifecycle is at least RESUMED, sending each result
 * through ChannelListCollector to the caller's callback.
 */
package com.dormeren.smartms.voip.viewmodel

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel

internal suspend fun VoipChannelListViewModel.collectChannelSearch(
    lifecycle: Lifecycle,
    context: Context,
    searchContent: String,
    onNewContactList: (List<STWVoipChannel>?) -> Unit
) {
    // Collection is cancelled when the lifecycle drops below RESUMED and restarted on the next
    // resume, so allowMultiChannels.value is read again for both flags each time.
    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        STWCallApi.searchChannelsAsFlow(context, allowMultiChannels.value, allowMultiChannels.value, searchContent)
            .collect(ChannelListCollector(onNewContactList))
    }
}
