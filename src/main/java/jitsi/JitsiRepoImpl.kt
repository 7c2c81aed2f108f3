package jitsi

import app.util.JitsiConferenceUtil
import com.dormeren.smartms.lib.jitsi.IVideoConfListener
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The app's view of the Jitsi video conference: whether one is ongoing now, and the changes as a
 * flow (true when a conference starts, false when it ends) while it is collected.
 */
class JitsiRepoImpl {

    val ongoingConferenceCall: Flow<Boolean> = callbackFlow {
        val listener = object : IVideoConfListener {
            override fun onVideoConfStarted() {
                trySend(true)
            }

            override fun onVideoConEnded() {
                trySend(false)
            }
        }
        JitsiMeetManager.getInstance().registerForVideoConfEvents(listener)
        awaitClose { JitsiMeetManager.getInstance().unregisterForVideoConfEvents(listener) }
    }

    /** False when the video-conferencing config is off. */
    fun existOngoingConferenceCall(): Boolean = JitsiConferenceUtil.isConferenceOngoing()
}
