package call.handler

import android.content.Context
import app.voip2.CallConfig
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.call.Parameters

/**
 * Handler for audio calls through the PBX: a one-to-one audio call whose session is of type PHONE,
 * so VoipSessionManager places it on the SIP phone UA.
 */
class PbxCallHandler(context: Context, callRequest: CallConfig) : OneToOneCallHandler(context, callRequest, 1) {

    override fun buildCallParameters(): Parameters = super.buildCallParameters().apply {
        setSessionType(SessionType.PHONE)
        setSessionMedia(MediaType.AUDIO)
    }
}
