/*
 * Feeds a UI the voip channel list for a search text while the lifecycle is resumed. Each change
 * of the view model's multi-channel flag starts a new channel-flow collection, and every emitted
 * list goes to updateUi on the main thread.
 */
package com.dormeren.smartms.voip.viewmodel

import android.content.Context
import android.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

class LifecycleChannelsBlock(
    private val lifecycle: Lifecycle,
    private val model: VoipChannelListViewModel,
    private val context: Context,
    private val searchContent: String,
    private val updateUi: (List<STWVoipChannel>?) -> Unit
) {


    /**
     * Suspends until the lifecycle is destroyed; leaving RESUMED cancels collection, and returning
     * to RESUMED restarts it.
     */
    suspend operator fun invoke() {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // collectLatest cancels the running channel collection whenever the flag changes.
            model.allowMultiChannels.collectLatest { allowMultichannels ->
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoipChannelViewModel",
                        "getAllVoipChannelsAsFlow"
                    ),
                    "VOIP|VOIP_Channel",
                    "allowMultiChannels = $allowMultichannels"
                )
                // The flag is passed for both boolean parameters.
                STWCallApi.getAllVoipChannelsAsFlow(context,allowMultichannels,allowMultichannels,searchContent).collectLatest{ channels ->
                    withContext(Dispatchers.Main){
                        // Switching to Main lets updateUi touch views whatever thread the flow
                        // emits on, and it may receive a null list.
                        updateUi(channels)
                    }
                }
            }
        }
    }
}
