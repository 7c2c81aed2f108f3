/*
 * Completion callback for an NFC-driven login on NfcLogInLogOutActivity. Sync start shows the
 * activity's auth step view, and errors go to the activity's handleError. Sync finish opens
 * WizardActivity with no transition and closes this activity. onSuccess hides the auth step and
 * raises the "need_send_nfc_login_message" flag. It then reads the activity's pendingLoginMessage
 * JSON twice to store two preferences: the destination recipient and a formatted timestamp. Each
 * is stored as an empty string when the login was not from NFC, the message is empty or the JSON
 * does not parse.
 */
package app.callbacks;

import logging.LogHelper;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.account.login.CompletionCallback;
import com.dormeren.smartms.ui.activity.NfcLogInLogOutActivity;
import com.dormeren.smartms.ui.activity.WizardActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;
import text.StringFormatter;
import nfc.NfcTagHelper;
import preferences.PreferenceHelper;

public final class NfcLoginCallback implements CompletionCallback {
    public final NfcLogInLogOutActivity activity;

    public NfcLoginCallback(NfcLogInLogOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSynchronizationFinished() {
        NfcLogInLogOutActivity loginActivity = activity;
        // Locks on the activity instance, so this hand-off to the wizard cannot interleave with
        // other code that synchronizes on the same activity.
        synchronized (loginActivity) {
            LOGGER.i(Pair.create(NfcLogInLogOutActivity.class.getSimpleName(), "openWelcomeScreen"), "APPLICATION|NFC_TAG", "openWelcomeScreen");
            Intent welcome = new Intent(loginActivity, WizardActivity.class);
            loginActivity.startActivity(welcome);

            // Zero for both animations turns off the transition between the two screens.
            loginActivity.overridePendingTransition(0, 0);
            loginActivity.finish();
        }
    }

    @Override
    public final void onSynchronizationStarted() {
        activity.displayAuthStepView(true);
    }

    @Override
    public final void onError(STWAccountError error) {
        activity.handleError((STWAccountError) error);
    }

    @Override
    public final void onSuccess() {
        LOGGER.d(Pair.create(NfcLogInLogOutActivity.class.getSimpleName(), "login"), "APPLICATION|NFC_TAG", "onSuccess");
        activity.displayAuthStepView(false);

        // The flag is raised before any parsing, so it is true even when both derived preferences
        // end up empty.
        PreferenceHelper.getPreferences(activity).putBoolean("need_send_nfc_login_message", true);

        // Destination recipient saved with the nfc login data
        String savedDataLoginDisplayMessage = activity.pendingLoginMessage;
        boolean loginFromNfc = STWAccountManager.getInstance().isLoginFromNfc(activity);
        LogHelper.logValue("isLogInFromNfc :", loginFromNfc, LOGGER,
                Pair.create("NfcTagHelper", "getNfcLoginMessage"), "APPLICATION|NFC_TAG");
        String destinationNumber;
        // The checks run in order. Not logged in from NFC comes first, then an empty saved
        // message, then JSON parsing. Each of the first two logs its reason and yields null.
        if (!loginFromNfc) {
            LOGGER.d(Pair.create("NfcTagHelper", "getNfcLoginMessage"), "APPLICATION|NFC_TAG",
                    "Application is not active or is not logged from nfc");
            destinationNumber = null;
        } else if (StringUtils.isEmpty(savedDataLoginDisplayMessage)) {
            LOGGER.d(Pair.create("NfcTagHelper", "getNfcLoginMessage"), "APPLICATION|NFC_TAG",
                    "savedDataLoginDisplayMessage is empty ");
            destinationNumber = null;
        } else {
            try {
                // optString returns an empty string when "destination" is missing, so that case
                // stores "" just like the failure branches.
                destinationNumber = new JSONObject(savedDataLoginDisplayMessage).optString("destination");
            } catch (JSONException e) {
                LOGGER.e(Pair.create("NfcTagHelper", "getNfcLoginMessage"), e, "APPLICATION|NFC_TAG",
                        "JSONException when parse json contains saved data for nfc login display message");
                destinationNumber = null;
            }
        }
        PreferenceHelper preferenceManager = PreferenceHelper.getPreferences(activity);
        // A null destination is written as "", so the preference always holds a string.
        preferenceManager.putString("nfc_login_destination_recipient", destinationNumber == null ? "" : destinationNumber);

        // Login message built from the saved timestamp
        String savedDataLoginMessage = activity.pendingLoginMessage;
        boolean loginFromNfcForMessage = STWAccountManager.getInstance().isLoginFromNfc(activity);
        LogHelper.logValue("isLogInFromNfc :", loginFromNfcForMessage, LOGGER,
                Pair.create("NfcTagHelper", "getNfcLoginMessage"), "APPLICATION|NFC_TAG");
        String nfcLoginMessageContent = null;
        if (!loginFromNfcForMessage) {
            LOGGER.d(Pair.create("NfcTagHelper", "getNfcLoginMessage"), "APPLICATION|NFC_TAG",
                    "Application is not active or is not logged from nfc");
        } else if (StringUtils.isEmpty(savedDataLoginMessage)) {
            LOGGER.d(Pair.create("NfcTagHelper", "getNfcLoginMessage"), "APPLICATION|NFC_TAG",
                    "savedDataLoginDisplayMessage is empty ");
        } else {
            try {
                // optLong falls back to the current time when "timestamp" is missing or not
                // numeric, so a message without one is shown with the time of this success.
                nfcLoginMessageContent = NfcTagHelper.formatTimestamp(activity,
                        new JSONObject(savedDataLoginMessage).optLong("timestamp", System.currentTimeMillis()));
            } catch (JSONException e) {
                LOGGER.e(Pair.create("NfcTagHelper", "getNfcLoginMessage"), e, "APPLICATION|NFC_TAG",
                        "JSONException when parse json contains saved data for nfc login display message");
            }
        }
        // Content that is null because of a failed check or a parse error is saved as an empty
        // string.
        PreferenceHelper.getPreferences(activity).putString("nfc_login_message_content",
                nfcLoginMessageContent != null ? nfcLoginMessageContent : "");
    }
}
