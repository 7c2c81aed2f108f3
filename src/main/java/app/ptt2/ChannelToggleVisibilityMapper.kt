/*
 * Combine transform that records the channel and auto-connection flag, sets the channel view's
 * toggle visibility to the inverse of the channel's isChannelAutoConnection, and passes both input
 * values on unchanged as a Pair.
 */
package app.ptt2

import android.util.Pair
import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity
import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel

class ChannelToggleVisibilityMapper(private val type: Int, private val host: Any) :
    suspend (STWVoipChannel?, Boolean) -> Pair<STWVoipChannel?, Boolean> {

    private var channel: STWVoipChannel? = null
    private var autoConnection: Boolean = false

    override suspend operator fun invoke(
        channel: STWVoipChannel?,
        autoConnection: Boolean
    ): Pair<STWVoipChannel?, Boolean> = apply {
        this.channel = channel
        this.autoConnection = autoConnection
    }.run {
        // Type 0 expects a ChannelCallActivity host and any other value a DMChannelCallActivity; a
        // null channel leaves the toggle untouched. Example: isChannelAutoConnection true passes
        // false to setToggleButtonVisibility.
        when (type) {
            0 -> {
                val activity: ChannelCallActivity = this.host as ChannelCallActivity
                this.channel?.apply {
                    activity.channelCallView.setToggleButtonVisibility(!isChannelAutoConnection)
                }
            }
            else -> {
                val activity: DMChannelCallActivity = this.host as DMChannelCallActivity
                this.channel?.apply {
                    activity.channelCallView.setToggleButtonVisibility(!isChannelAutoConnection)
                }
            }
        }

        // Built from the stored inputs, so the downstream handler receives exactly what came in,
        // including a null channel.
        Pair.create(this.channel, this.autoConnection)
    }
}
