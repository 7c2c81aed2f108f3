/*
 * Incoming free-call handling built on PermissionAwareCall. It decides whether auto answer is
 * blocked, which auto-answer type applies, and builds the intent that opens LiveCallActivity for
 * the call. The answer type comes from two preferences, and both that type and the blocking check
 * give way when an emergency or ambient-listening call is already active.
 */
package call.autoanswer;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import app.call.base.PermissionAwareCall;
import app.config7.AppConfig;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import preferences.PreferenceHelper;

public final class FreeCallReceiver extends PermissionAwareCall {

    public FreeCallReceiver(Context context, STWVCall stwvCall) {
        super(context, stwvCall);
    }

    @Override
    public final boolean isAutoAnswerBlocked(boolean isFirstCallEmergencyOrAmbientListening) {
        boolean isDradaVo = STWValviRoManager.getInstance().isDradaVo();
        STWLoggerHelper.LOGGER.d(Pair.create("FreeCallReceiver", "isImmediateAutoAnswer"), "VOIP",
                " isDradaVo " + isDradaVo);
        // Blocked only when isDradaVo is true and the first call is not an emergency or
        // ambient-listening one; for example, isDradaVo true with that flag also true gives false.
        return (isDradaVo && !isFirstCallEmergencyOrAmbientListening);
    }

    @Override
    public final int getAutoAnswerType() {
        // Falls back to AppConfig.enableTranslation when the preference was never stored.
        boolean isFreeCallAutoResponse = PreferenceHelper.from(getContext()).getBoolean("setting_free_call_autoresponse",
                AppConfig.enableTranslation);
        boolean isFirstCallEmergencyOrAmbientListening = isEmergencyOrAmbientCallActive();
        STWLoggerHelper.LOGGER.d(Pair.create("FreeCallReceiver", "autoAnswerType"), "VOIP",
                " isFreeCallAutoResponse: " + isFreeCallAutoResponse +
                        ", isFirstCallEmergencyOrAmbientListening: " + isFirstCallEmergencyOrAmbientListening);
        // Returns 0 when auto response is off or an emergency or ambient call is active, without
        // reading the option preference.
        if (isFreeCallAutoResponse && !isFirstCallEmergencyOrAmbientListening) {
            int autoAnswerType;
            // Falls back to AppConfig.maxRetries when unset, and that fallback goes through the
            // same mapping, so a stored value of 1 gives 2 and any value outside 0 to 2 gives 0.
            int selectedResponse = PreferenceHelper.from(MainApplication.getContext()).getInt("call_autoresponse_options",
                    AppConfig.maxRetries);
            STWLoggerHelper.LOGGER.d(Pair.create("FreeCallReceiver", "autoAnswerType"), "VOIP",
                    " autoAnswerType " + selectedResponse);
            // stored option index is shifted by one into the answer type; unknown options disable auto answer
            switch (selectedResponse) {
                case 0:
                    autoAnswerType = 1;
                    break;
                case 1:
                    autoAnswerType = 2;
                    break;
                case 2:
                    autoAnswerType = 3;
                    break;
                default:
                    autoAnswerType = 0;
            }
            return autoAnswerType;
        }
        return 0;
    }

    @Override
    public final Intent createCallIntent() {
        Intent liveCallActivity = new Intent(getContext(), LiveCallActivity.class);
        // The session identifier travels in the call_id extra.
        liveCallActivity.putExtra("call_id", getCall().getSessionIdentifier());
        // NEW_TASK lets the activity start from a context that is not an activity; CLEAR_TOP
        // brings an existing LiveCallActivity in the task forward by closing the activities above
        // it.
        liveCallActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        liveCallActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return liveCallActivity;
    }

}
