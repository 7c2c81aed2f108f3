/*
 * Builds the launch intent for the conference call screen and decides how an incoming conference
 * call is auto-answered. createCallIntent targets ConferenceCallActivity and keys it by the call's
 * session identifier. getAutoAnswerType turns three inputs into a code from 0 to 3: a stored
 * on/off preference, a stored option index, and whether an emergency or ambient-listening call is
 * active.
 */
package app.call.conference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.ui.activity.ConferenceCallActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import app.call.base.PermissionAwareCall;
import app.config7.AppConfig;
import logging.LogHelper;
import text.StringFormatter;
import preferences.PreferenceHelper;

public final class ConferenceCallLauncher extends PermissionAwareCall {
    public ConferenceCallLauncher(Context context, STWVCall stwvCall) {
        super(context, stwvCall);
    }

    @Override
    public final Intent createCallIntent() {
        // The activity reads the session identifier from the call_id extra. NEW_TASK lets the
        // launch work from a non-Activity context. CLEAR_TOP closes any activities above an
        // existing ConferenceCallActivity in the task.
        Intent intent = new Intent(getContext(), ConferenceCallActivity.class);
        intent.putExtra("call_id", getCall().getSessionIdentifier());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public final int getAutoAnswerType() {
        SharedPreferences pref = PreferenceHelper.getPreferences(getContext());
        boolean isConferenceCallAutoResponse = pref.getBoolean("setting_confrence_call_autoresponse", AppConfig.enableDraftSaving);
        boolean isFirstCallEmergencyOrAmbientListening = isEmergencyOrAmbientCallActive();
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("AudioConfReceiver", "autoAnswerType"), "VOIP", StringFormatter.concat(" isConferenceCallAutoResponse ", isConferenceCallAutoResponse, ", isFirstCallEmergencyOrAmbientListening: ", isFirstCallEmergencyOrAmbientListening));
        // The code stays 0 unless auto-response is enabled and no emergency or ambient-listening
        // call is active. Otherwise the stored option index is shifted up by one, so option 0
        // gives 1 and option 2 gives 3. Any index outside 0 to 2 leaves the code at 0.
        int autoAnswerType = 0;
        if (isConferenceCallAutoResponse && !isFirstCallEmergencyOrAmbientListening) {
            int autoResponse = PreferenceHelper.getPreferences(MainApplication.getContext()).getInt("conference_call_autoresponse_options", AppConfig.historySize);
            LogHelper.logValue(" autoAnswerType ", autoResponse, logger, Pair.create("AudioConfReceiver", "autoAnswerType"), "VOIP");
            switch (autoResponse) {
                case 0:
                    autoAnswerType = 1;
                    break;
                case 1:
                    autoAnswerType = 2;
                    break;
                case 2:
                    autoAnswerType = 3;
                    break;
            }
        }
        return autoAnswerType;
    }
}
