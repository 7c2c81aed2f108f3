package call

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

/**
 * The VoIP features the account is allowed when a call arrives, as one set of flags: each allowed
 * feature adds the code the organization's settings give it when it changes
 * (CugSettingsRareTask2's VoIP feature activation list: walkie-talkie 2, VoIP call 4, video
 * streaming 8, video call 16, call out 32, audio conference 128, video streaming to dispatchers
 * 256, direct mode 512). The incoming call's CallConfig keeps them (SipReceiveTask,
 * IncomingCallDelegate).
 */
object CallFeatureProvider {

    fun getFeatures(context: Context): Int {
        var features = 0
        if (STWCallApi.isWalkieTalkieAllowed(context)) features = features or 2
        if (STWCallApi.isVoipCallAllowed(context)) features = features or 4
        if (STWCallApi.isShareVideoStreamingAllowed(context)) features = features or 8
        if (STWCallApi.isVoipVideoAllowed(context)) features = features or 16
        if (STWCallApi.isCallOutAllowed(context)) features = features or 32
        if (STWCallApi.isConferenceCallAllowed(context)) features = features or 128
        if (STWCallApi.isVideoStreamingToDispatchersAllowed(context)) features = features or 256
        if (STWCallApi.isDirectModeAllowed(context)) features = features or 512
        return features
    }
}
