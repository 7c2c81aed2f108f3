package call.handler

import android.content.Context
import app.voip2.CallConfig
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.call.Parameters

/**
 * Handler for video calls through the PBX: a one-to-one video call (camera permission, video call
 * messages) whose session is of type PHONE with video media, which VoipSessionManager places on the
 * SIP phone UA.
 */
class PbxVideoCallHandler(context: Context, callRequest: CallConfig) : OneToOneCallHandler(context, callRequest, 2) {

    override fun buildCallParameters(): Parameters = super.buildCallParameters().apply {
        setSessionType(SessionType.PHONE)
        setSessionMedia(MediaType.VIDEO)
    }
}
