package helpers

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager

/** What follows once every VoIP call has been stopped to make room for a new session. */
object CallStopHelper {

    /**
     * Stops the ongoing video conference (Jitsi) too, as app.util.VoipCallUtilKt does after
     * stopCalls; the conference is stopped only when the Jitsi meeting config (bool 2131034182)
     * is on, otherwise it is only logged.
     */
    @JvmStatic
    fun onCallsStopped(context: Context) {
        Logger.i(
            Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VOIP",
            "Stopping on going video conference call... "
        )
        if (!context.resources.getBoolean(2131034182)) {
            Logger.w(
                Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VIDEO_CONFERENCING",
                "Jitsi Meeting config is disabled !"
            )
        } else {
            JitsiMeetManager.getInstance().stopOngoingConferenceCall(context)
        }
    }
}
