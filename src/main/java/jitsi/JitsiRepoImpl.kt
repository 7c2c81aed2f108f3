package jitsi

import app.util.JitsiConferenceUtil
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import videoconference.VideoConferenceListenerAdapter

/**
 * The app's view of the Jitsi video conference: whether one is ongoing now, and its start and end
 * as a flow (true when a conference starts, false when it ends) while it is collected.
 */
class JitsiRepoImpl {

    val ongoingConferenceCall: Flow<Boolean> = callbackFlow {
        // The project's listener of this flow: a started conference sends true, an ended one false.
        val listener = VideoConferenceListenerAdapter(this)
        JitsiMeetManager.getInstance().registerForVideoConfEvents(listener)
        awaitClose { JitsiMeetManager.getInstance().unregisterForVideoConfEvents(listener) }
    }

    /** False when the video-conferencing config is off. */
    fun existOngoingConferenceCall(): Boolean = JitsiConferenceUtil.isConferenceOngoing()
}
