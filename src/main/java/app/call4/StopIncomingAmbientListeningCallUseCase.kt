package app.call4

import android.content.Context
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.network.voip.STWAmbientListeningCall

/**
 * Ends an incoming ambient listening call: a call still ringing (status 1) is refused, an answered
 * one is stopped.
 */
object StopIncomingAmbientListeningCallUseCase {

    @JvmStatic
    fun rejectOrHangUpCall(context: Context, call: STWAmbientListeningCall) {
        if (call.callStatus == 1) {
            // 2 is the reason the notification's refuse action gives refuseVoipCall.
            STWCallManager.getInstance().refuseVoipCall(context, call, 2)
        } else {
            STWCallManager.getInstance().stopCall(context, call)
        }
    }
}
