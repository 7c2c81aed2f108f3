/*
 * Reacts to each emergency flag emitted for the active channel: it logs the flag, rebuilds the
 * emergency call button, and then passes the flag, together with the view model's shared-channel
 * flag, to the channel view.
 */
package app.ptt2

import android.util.Pair
import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class ChannelEmergencyStateCollector(private val activity: ChannelCallActivity) :
    suspend (Boolean) -> Unit {
    override suspend fun invoke(isActiveChannelEmergency: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "ChannelCallActivity",
                "initEvent"
            ),
            "CHANNEL_CALL",
            "activeChannelEmergencyState: $isActiveChannelEmergency"
        )
        activity.buildEmergencyCallButton()
        // Called for both true and false values, after the button has been rebuilt.
        activity.channelCallView.onActiveChannelEmergency(
            isActiveChannelEmergency,
            activity.viewModel.isSharedChannel
        )
    }
}
