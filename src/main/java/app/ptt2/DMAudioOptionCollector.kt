/*
 * Handles each audio option emitted for the direct-mode call screen: it logs the option and
 * forwards it to the base VoIP view, cast to ContactStateListener. Alongside it goes a flag that
 * is true only when both the allowed-feature flow for direct-mode VoIP and the direct-mode
 * settings' isActive value are true.
 */
package app.ptt2

import android.util.Pair
import androidx.lifecycle.viewModelScope
import audio.route.AudioOption
import contact.listener.ContactStateListener
import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class DMAudioOptionCollector(private val activity: DMChannelCallActivity) :
    suspend (AudioOption) -> Unit {
    /**
     * On each emission a new allowed-feature flow is requested in the view model's scope, and only
     * its current value is read.
     */
    override suspend fun invoke(audioOption: AudioOption) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "ChannelCallActivity",
                "initView"
            ), "CHANNEL_CALL", "audioOption: $audioOption"
        )
        (activity.getBaseVoipView() as ContactStateListener).onFilterChanged(
            audioOption,
            activity.viewModel.let { viewModel ->
                STWCallApi.getAllowedFeaturesAsFlow(
                    "direct.mode.voip.feature.allowed",
                    viewModel.viewModelScope
                ) { viewModel.onAllowedFeaturesChanged(it) }.value &&
                    activity.viewModel.directModeSettings.isActive.value
            }
        )
    }
}
