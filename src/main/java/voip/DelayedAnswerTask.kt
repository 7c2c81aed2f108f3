package voip

import android.util.Pair
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.core.service.EmojiMetadataHolder
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.Call

/**
 * The delayed-answer timeout of an incoming session (EmojiMetadataHolder's delayed session answer
 * timer): the session was neither answered nor refused in time, so it is rejected with TIMEOUT
 * (rejectSession records the missed call and reports "UNANSWERING").
 */
class DelayedAnswerTask(private val sessionId: String?) : Runnable {
    override fun run() {
        Logger.i(
            Pair.create("VoipCallDelayTimer", "onDelayedSessionAnswerTimeout"), "VOIP",
            "incoming session not answered in time: sessionId = $sessionId"
        )
        EmojiMetadataHolder.getInstance().stopDelayedSessionAnswerTimer()
        VoipSessionManager.getInstance().retrieveVCall(sessionId, sessionId)
            ?.rejectSession(Call.RejectReason.TIMEOUT)
    }
}
