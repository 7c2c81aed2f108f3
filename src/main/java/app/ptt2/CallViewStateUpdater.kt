/*
 * Pushes the stored audio and video flags into the activity's call-view buttons each time update
 * runs.
 */
package app.ptt2

import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity

class CallViewStateUpdater(
    private val activity: DMChannelCallActivity,
    private val audioEnabled: Boolean,
    private val videoEnabled: Boolean
) {
    suspend fun update() {
        activity.channelCallView.initButtonsView(audioEnabled, videoEnabled)
    }
}
