package app.ptt5

import android.content.Context
import android.content.Intent
import android.util.Pair
import app.call.base.CallSeverity
import app.call.base.PermissionAwareCall
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.broadcast.activity.BroadcastActivity
import com.dormeren.smartms.call.features.walkietalkie.activity.WalkiesTalkieActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import app.config7.AppConfig
import preferences.PreferenceHelper

/**
 * Handles incoming push-to-talk calls.
 */
class PttReceiver(context: Context, call: STWVCall) : PermissionAwareCall(context, call) {

    /**
     * Get ringtone resource id.
     */
    override fun getRingtoneResId(): Int =
        if (call.isAnEmergency()) R.raw.ptt_alert else -1

    /**
     * Get ringtone type according to the call type
     */
    override fun getRingtoneType(): Int {
        // A muted emergency notification yields -1, so emergency calls ring silently; every other
        // call uses type 2.
        return if (call.isAnEmergency() && STWEmergencyApi.isEmergencyNotificationMuted()) {
            -1
        } else 2
    }

    /**
     * Get the type of AutoAnswer
     */
    override val autoAnswerType: Int get() {
        // Stays 0 (no auto answer) unless the setting is on, the call is not an emergency and no
        // emergency or ambient call exists.
        var autoResponseMode = 0

        //if the setting of auto-response is enabled and the new call is not an emergency call
        val isWalkieTalkieAutoResponse = PreferenceHelper.getPreferences(context).getBoolean("setting_walkie_talkie_autoresponse", AppConfig.enableScreenshot)
        val isFirstCallEmergencyOrAmbientListening = isEmergencyOrAmbientCallActive()
        val isAnEmergency = (call as STWPTTCall).isAnEmergency()
        STWLoggerHelper.LOGGER.d(Pair.create("PTTReceiver", "autoAnswerType"), "VOIP", " isWalkieTalkieAutoResponse: $isWalkieTalkieAutoResponse, isFirstCallEmergencyOrAmbientListening: $isFirstCallEmergencyOrAmbientListening, isAnEmergency: $isAnEmergency")
        if (isWalkieTalkieAutoResponse && !isFirstCallEmergencyOrAmbientListening && !isAnEmergency) {
            // This reads preferences through the application context rather than the receiver's
            // context.
            val autoResponseSetting = PreferenceHelper.getPreferences(MainApplication.context).getInt("ptt_autoresponse_options", AppConfig.cacheLimit)
            STWLoggerHelper.LOGGER.d(Pair.create("PTTReceiver", "autoAnswerType"), "VOIP", " autoAnswerType: $autoResponseSetting")
            // Maps the stored option 0, 1, 2 to mode 1, 2, 3; any other stored value disables auto
            // answer.
            autoResponseMode = when (autoResponseSetting) {
                0 -> 1
                1 -> 2
                2 -> 3
                else -> 0
            }
        }

        return autoResponseMode
    }

    /**
     * Create the activity intent for the call
     */
    override fun createCallIntent(): Intent {
        // Broadcast calls open BroadcastActivity and all other PTT calls open
        // WalkiesTalkieActivity; the session identifier is passed as "call_id" so the activity can
        // find the call.
        return Intent(context, if ((call as STWPTTCall).isBroadcastCall) BroadcastActivity::class.java else WalkiesTalkieActivity::class.java).apply {
            putExtra("call_id", (call as STWPTTCall).getSessionIdentifier())
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
            // reuses an existing instance instead of stacking another.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    /**
     * Check if the permission required for this type of call are granted
     */
    override fun isRequiredPermissionGranted(): Boolean {
        // Broadcast calls skip the parent permission check and are always treated as permitted.
        if ((call as STWPTTCall).isBroadcastCall) {
            return true
        }
        return super.isRequiredPermissionGranted()
    }

    /**
     * Check if [call] is an emergency and the call is an immediate auto answer :
     * 1-the setting is enabled and  2-There is no other emergency call already ,3-there is no broadcast call
     */
    override fun isAutoAnswerBlocked(checkOtherCalls: Boolean): Boolean {
        val isEmergencyCallAutoResponse = PreferenceHelper.getPreferences(context).getBoolean("setting_emergency_ppt_call_autoresponse", AppConfig.enableQuickReply)

        // Every branch below reassigns this, so the initial value is never returned.
        var isImmediateAutoAnswer = true

        //check if call is emergency call and there are no other scenarios which is valid (checkOtherCalls = false)
        if ((call as STWPTTCall).isAnEmergency() &&
            isEmergencyCallAutoResponse &&
            //if the setting is enabled
            // if we decided to check for other call, then there is no ambient or emergency call already listening
            (!checkOtherCalls || !isEmergencyOrAmbientCallActive())
        ) {

            isImmediateAutoAnswer = true
        } else {
            //call is not an emergency to be auto answered.
            isImmediateAutoAnswer = false

            //if the call is a broadcast call, then check if we will immediately accept it
            if ((call as STWPTTCall).isBroadcastCall) {
                //broadcast call is always autoanswered until there are ongoing call
                isImmediateAutoAnswer = true
                //if we should check the other cases
                if (checkOtherCalls) {

                    // Takes the first VoIP call other than this one; if none exists, only the
                    // emergency or ambient check can block the answer.
                    val existingCall = STWCallApi.getAllVoipCalls().firstOrNull { it.sessionIdentifier != (call as STWPTTCall).sessionIdentifier }
                    STWLoggerHelper.LOGGER.i(Pair.create("PTTReceiver", "isFirstCallEmergency"), "VOIP", "existing call is an emergency call ${existingCall?.isAnEmergency()}")
                    //case when there is already a broadcast, emergency or ambient call
                    if ((existingCall is STWPTTCall && existingCall.isBroadcastCall) || isEmergencyOrAmbientCallActive()) {
                        isImmediateAutoAnswer = false
                    }
                }
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("PTTReceiver", "isImmediateAutoAnswer"), "VOIP", " isEmergencyCallAutoResponse $isEmergencyCallAutoResponse, isImmediateAutoAnswer $isImmediateAutoAnswer")
        return isImmediateAutoAnswer

    }

    /**
     * Non-emergency calls defer to the parent rules; for emergencies, a ringing call is checked
     * before the ongoing one, and 2 (hold channel, treat as first) is the fallback.
     */
    override fun simultaneousCallsBehavior(ongoingCall: STWVCall?, ringingCall: STWVCall?): Int {
        if (call.isAnEmergency()) {
            if (ringingCall != null) {

                val ringCallSeverity = callCategoryOf(ringingCall)
                // An ambient or emergency call already ringing outranks this emergency, so the
                // incoming call is refused with 1.
                if (ringCallSeverity == CallSeverity.Ambient) {
                    STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", "call should be refused because there is an emergency or ambient call ringing")
                    return 1
                }
                if (ringCallSeverity == CallSeverity.Emergency) {
                    STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", "call should be refused because there is an emergency or ambient call ringing")
                    return 1
                }

                STWLoggerHelper.LOGGER.d(Pair.create("PTTReceiver", "simultaneousCallsBehavior"), "VOIP", "the ringing call severity is ${ringCallSeverity.name}")
                // With only a standard call ringing, that call is refused and the emergency
                // becomes the first call.
                if (ongoingCall == null) {
                    STWLoggerHelper.LOGGER.i(Pair.create("PTTReceiver", "simultaneousCallsBehavior"), "VOIP", "refusing the ringing call and  treating the incoming call as the first call")
                    return 9

                }

                val ongoingCallSeverity = callCategoryOf(ongoingCall)

                STWLoggerHelper.LOGGER.i(Pair.create("PTTReceiver", "simultaneousCallsBehavior"), "VOIP", "there is an ongoing call with severity = ${ongoingCallSeverity} while there is a call ringing with severity =${ringCallSeverity} ")

                // An outgoing ambient call is put on hold only when the ringing call is standard;
                // this must be tested before the next rule, which also matches ambient.
                if (ongoingCallSeverity == CallSeverity.Ambient && ongoingCall.isSessionOutgoing() && ringCallSeverity == CallSeverity.Standard) {
                    STWLoggerHelper.LOGGER.i(Pair.create("PTTReceiver", "simultaneousCallsBehavior"), "VOIP", "put ambient on hold, refusing the ringing call and treating the incoming call as a first call")
                    return 6
                }


                if ((ongoingCallSeverity == CallSeverity.Ambient || ongoingCallSeverity == CallSeverity.Emergency) && ringCallSeverity == CallSeverity.Standard) {
                    STWLoggerHelper.LOGGER.i(Pair.create("PTTReceiver", "simultaneousCallsBehavior"), "VOIP", "refusing the ringing call and treating the incoming call as a waiting call")
                    return 3
                }

                //terminate the ongoing call
                if (ongoingCallSeverity == CallSeverity.Standard && ringCallSeverity == CallSeverity.Standard) {
                    STWLoggerHelper.LOGGER.i(Pair.create("PTTReceiver", "simultaneousCallsBehavior"), "VOIP", "refusing the ringing call and stopping the ongoing call and  treating the incoming call as the first call")
                    return 8
                }


            }
            if (ongoingCall != null) {

                val ongoingCallSeverity = callCategoryOf(ongoingCall)
                // The outgoing ambient check must come before the general ambient or emergency
                // branch, or 4 could never be returned.
                if (ongoingCallSeverity == CallSeverity.Ambient && ongoingCall.isSessionOutgoing()) {
                    STWLoggerHelper.LOGGER.i(Pair.create("PTTReceiver", "simultaneousCallsBehavior"), "VOIP", "an outgoing ambient is on so we treat the call as first call ")
                    return 4
                } else if (ongoingCallSeverity == CallSeverity.Ambient || ongoingCallSeverity == CallSeverity.Emergency) {
                    STWLoggerHelper.LOGGER.i(Pair.create("PTTReceiver", "simultaneousCallsBehavior"), "VOIP", "an ongoing emergency and an emergency is received")
                    return 3

                } else if (ongoingCallSeverity == CallSeverity.Standard) {
                    STWLoggerHelper.LOGGER.i(Pair.create("PTTReceiver", "simultaneousCallsBehavior"), "VOIP", "stop the ongoing call and treat as first")
                    return 7
                }

            }


            STWLoggerHelper.LOGGER.i(Pair.create("PTTReceiver", "simultaneousCallsBehavior"), "VOIP", "hold channel and treat as first")
            return 2
        } else
            return super.simultaneousCallsBehavior(ongoingCall, ringingCall)

    }
}
