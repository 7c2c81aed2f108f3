/*
 * Handles an incoming ambient-listening call: it picks a ringtone type and an auto-answer type,
 * builds the intent for the call screen, reads whether auto-response is on, and decides how the
 * call fits with calls already ringing or in progress. getContext() and getCall() come from
 * PermissionAwareCall. The methods here only read settings, the emergency API and call severities,
 * then return codes. Each branch of simultaneousCallsBehavior logs text describing the handling it
 * chose.
 */
package ambient2;

import logging.LogHelper;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.call.features.ambientListening.activity.AmbientListeningCallActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import app.call.base.CallSeverity;
import app.call.base.BaseCallReceiver;
import app.call.base.PermissionAwareCall;
import app.config7.AppConfig;
import preferences.PreferenceHelper;

public final class AmbientCallReceiver extends PermissionAwareCall {
    public AmbientCallReceiver(Context context, STWVCall call) {
        super(context, call);
    }

    @Override
    public final int getRingtoneType() {
        // Returns -1 while emergency notifications are muted and 3 otherwise; nothing else is
        // consulted.
        return STWEmergencyApi.INSTANCE.isEmergencyNotificationMuted() ? -1 : 3;
    }

    @Override
    public final int getAutoAnswerType() {
        return 0;
    }

    @Override
    public final Intent createCallIntent() {
        // The activity receives the session identifier of the call wrapped by this receiver under
        // "call_id".
        Intent intent = new Intent(getContext(), AmbientListeningCallActivity.class);
        intent.putExtra("call_id", getCall().getSessionIdentifier());
        // setFlags replaces any flags already on the intent with 268435456
        // (Intent.FLAG_ACTIVITY_NEW_TASK), then addFlags ORs in 67108864
        // (Intent.FLAG_ACTIVITY_CLEAR_TOP), so the order matters: swapping the two calls would
        // lose the second flag.
        intent.setFlags(268435456);
        intent.addFlags(67108864);
        return intent;
    }

    @Override
    public final boolean isAutoAnswerBlocked(boolean isImmediateAutoAnswer) {
        // The result is just the stored ambient auto-response setting, defaulting to
        // AppConfig.enableBiometrics when the key was never written; isImmediateAutoAnswer does
        // not change it and appears only as a label text in the log call.
        boolean isAmbientCallAutoResponse = PreferenceHelper.getPreferences(getContext()).getBoolean("setting_ambient_listening_autoresponse", AppConfig.enableBiometrics);
        LogHelper.logValue(" isAmbientCallAutoResponse ", isAmbientCallAutoResponse, STWLoggerHelper.LOGGER, Pair.create("AmbientCallReceiver", "isImmediateAutoAnswer"), "VOIP");
        return isAmbientCallAutoResponse;
    }

    /**
     * Either call may be null, and ringing calls are examined first. A case the first block does
     * not settle falls through to the ongoing-call block below. Examples: a ringing Standard call
     * with an outgoing Ambient ongoing call gives 6, with an incoming Ambient one gives 3 and with
     * a Standard one gives 8; with no ringing and no ongoing call the result is 2.
     */
    @Override
    public final int simultaneousCallsBehavior(STWVCall ongoingCall, STWVCall ringingCall) {
        CallSeverity ringingCategory;
        if (ringingCall != null) {
            ringingCategory = BaseCallReceiver.Companion.callCategoryOf(ringingCall);
            // A ringing Ambient or Emergency call gives 1 whatever is ongoing; both branches log
            // the same text.
            if (ringingCategory == CallSeverity.Ambient) {
                STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", "ambient call is refused because there is an emergency or an ambient call ringing");
                return 1;
            } else if (ringingCategory == CallSeverity.Emergency) {
                STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", "ambient call is refused because there is an emergency or an ambient call ringing");
                return 1;
            } else {
                LogHelper.logValue("the ringing call severity is ", ringingCategory.name(), STWLoggerHelper.LOGGER, Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP");
                CallSeverity ongoingCategory;
                // A ringing call of any other severity with nothing ongoing gives 9.
                if (ongoingCall == null) {
                    STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", "refusing the ringing call and treating the incoming call as the first call");
                    return 9;
                }

                ongoingCategory = BaseCallReceiver.Companion.callCategoryOf(ongoingCall);
                STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", "there is an ongoing call with severity = " + ongoingCategory + " while there is a call ringing with severity =" + ringingCategory + " ");
                // Only an outgoing Ambient ongoing call beside a ringing Standard call takes the
                // else branch and returns 6; an incoming Ambient one reaches the next test and
                // gets 3.
                if ((ongoingCategory != CallSeverity.Ambient || !ongoingCall.isSessionOutgoing()) || ringingCategory != CallSeverity.Standard) {
                    if ((ongoingCategory == CallSeverity.Ambient || ongoingCategory == CallSeverity.Emergency) && ringingCategory == CallSeverity.Standard) {
                        STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", "refusing the ringing call and treating the incoming call as a waiting call");
                        return 3;
                    } else if (ongoingCategory == CallSeverity.Standard && ringingCategory == CallSeverity.Standard) {
                        STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", "refusing the ringing call and stopping the ongoing call and  treating the incoming call as the first call");
                        return 8;
                    }
                } else {
                    STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", " an ambient call is outgoing => put ambient on hold, refuse the ringing call and treating the incoming call as a first call");
                    return 6;
                }
            }
        }
        // Reached when nothing is ringing, or when the block above returned nothing, as with a
        // ringing call of a severity other than Ambient, Emergency and Standard. The variable
        // ringingCategory is reused here for the ongoing call's severity.
        if (ongoingCall != null) {
            ringingCategory = BaseCallReceiver.Companion.callCategoryOf(ongoingCall);
            // An outgoing Ambient ongoing call gives 4 and a Standard one gives 7. Any other
            // severity, including an incoming Ambient call, gives 3.
            if (ringingCategory == CallSeverity.Ambient && ongoingCall.isSessionOutgoing()) {
                STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", "an ambient outgoing is on so we hold it and treat the incoming ambient as first call");
                return 4;
            } else if (ringingCategory == CallSeverity.Standard) {
                STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", "stop the first call and treat as first call");
                return 7;
            } else {
                STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", "an emergency or an ambient is on so we treat this call as ambient");
                return 3;
            }
        } else {
            // Only reachable with no ringing call, since a ringing call with no ongoing call
            // already returned 9.
            STWLoggerHelper.LOGGER.i(Pair.create("AmbientCallReceiver", "simultaneousCallsBehavior"), "VOIP", "hold chanels and treat as first call");
            return 2;
        }
    }
}
