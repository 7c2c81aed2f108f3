/*
 * Reacts to push-token refreshes and incoming push messages. onNewToken stores a changed,
 * non-blank token under gcm_reg_id and then broadcasts. An unchanged token returns early with no
 * broadcast. onMessageReceived treats type MM as a quota notice and sends every other type,
 * including a missing one, through updateGcmParams. updateGcmParams bumps the stored notification
 * count, records the first notification time once, marks messages as waiting, and queues a request
 * for new messages with the SipManager.
 */
package app.push;

import app.di.PreferenceStore;

import app.sip.SipManager;
import app.sip.RequestContext;
import app.sip.request.GetNewMessagesRequest;

import app.media.StringUtil;

import app.account.AccountManager;

import app.timer.TaskExecutor;

import account.response.ResponseResolver;

import text.StringFormatter;

import tf.AccountSettingsNotifier;
import tf.SettingsNotifyTask;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.environment.push.PushNotifManager;
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.service.MessagesWaitingManager;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.push.IPushRegistrator;

import java.util.Map;

public final class PushRegistrator implements IPushRegistrator {
    @Override
    public final void onNewToken(Context context, String token) {
        // When the token counts as blank, nothing is compared or stored, but the broadcast below
        // still runs.
        if (!StringUtil.isBlank(token)) {
            // The stored value defaults to "" when absent, so the first non-blank token is always
            // stored.
            if (token.equals(PreferenceStore.getPreferences(context).getStringLocked("gcm_reg_id", ""))){
                Logger.d(Pair.create("SDKPushRegistrator", "onTokenRefresh"), "GOOGLE_CLOUD_MESSAGING", "Same GCM Registration Token received : do nothing!");
                return;
            }
            else
                PreferenceStore.getPreferences(context).put("gcm_reg_id", token);
        }
        PushNotifManager.sendBroadcast(context);
    }

    @Override
    public final void onMessageReceived(Context context, Map data) {
        // equalsIgnoreCase returns false for a null type, so a message with no type falls through
        // to the last branch; "mm" matches as well as "MM".
        if ("MM".equalsIgnoreCase((String)data.get("type"))) {
            final String reason = (String)data.get("reason");
            // Other MM reasons are ignored, and no MM message ever reaches updateGcmParams.
            if ("QUOTA_ATTACHMENT".equalsIgnoreCase(reason)) {
                Logger.i(Pair.create("SDKPushRegistrator", "onMessageReceived"), "GOOGLE_CLOUD_MESSAGING", "GCM QUOTA EXCEEDED RECEIVED");
                AccountManager.INSTANCE.dispatchEvent(new AccountEvents.QuotaStatusChanged("quota.status.attachment.reached"));
                final AccountSettingsNotifier instance = AccountSettingsNotifier.getInstance();
                // The notify task is queued only when cloud storage listeners are registered.
                if (!instance.cloudStorageListeners.isEmpty()) {
                    TaskExecutor.execute(new SettingsNotifyTask(instance, 2));
                }
            }
            return;
        } else if ("NM".equalsIgnoreCase((String)data.get("type"))) {
            Logger.i(Pair.create("SDKPushRegistrator", "onMessageReceived"), "GOOGLE_CLOUD_MESSAGING", "GCM NEW MESSAGE RECEIVED");
            updateGcmParams(context);
        } else {
            // A missing type is logged as the text "null" by string concatenation.
            Logger.i(Pair.create("SDKPushRegistrator", "onMessageReceived"), "GOOGLE_CLOUD_MESSAGING", "GCM RECEIVED with type : " + (String)data.get("type"));
            updateGcmParams(context);
        }
    }

    public static void updateGcmParams(final Context sdkContext) {
        final PreferenceStore from = PreferenceStore.getPreferences(sdkContext);
        // The default comes first in this call; when the key is absent the count starts at 0, so
        // the first stored count is 1, and a stored 4 becomes 5.
        final int intLocked = from.getIntLocked(0, "notifications_received_count");
        Logger.d(Pair.create("SDKPushRegistrator", "updateGCMparams"), "GOOGLE_CLOUD_MESSAGING", ConfigurationLabelHelper.getLabel("updateGCMparams : current notifications_received_count is ", intLocked));
        Logger.d(Pair.create("SDKPushRegistrator", "updateGCMparams"), "GOOGLE_CLOUD_MESSAGING", "updateGCMparams : increment notifications_received_count by 1");
        PreferenceStore.getPreferences(sdkContext).put("notifications_received_count", intLocked + 1);
        Logger.d(Pair.create("SDKPushRegistrator", "updateGCMparams"), "GOOGLE_CLOUD_MESSAGING", ConfigurationLabelHelper.getLabel("updateGCMparams : new notifications_received_count value is ", intLocked + 1));
        final long longLocked = PreferenceStore.getPreferences(sdkContext).getLongLocked(0L, "first_notification_received_date");
        Logger.d(Pair.create("SDKPushRegistrator", "updateGCMparams"), "GOOGLE_CLOUD_MESSAGING", StringFormatter.concat("updateGCMparams : first GCM notification received date is ", longLocked));
        // A stored 0, which is also the default when the key is absent, makes the current clock
        // time the recorded first-notification date; any other value is left unchanged.
        if (longLocked == 0L) {
            final long currentTimeMillis = System.currentTimeMillis();
            Logger.d(Pair.create("SDKPushRegistrator", "updateGCMparams"), "GOOGLE_CLOUD_MESSAGING", StringFormatter.format(currentTimeMillis, "updateGCMparams : update GCM notification received date to current date (", ")"));
            PreferenceStore.getPreferences(sdkContext).putStringLocked("first_notification_received_date", Long.toString(currentTimeMillis));
        }
        MessagesWaitingManager.getInstance();
        Logger.d(Pair.create("MessagesWaitingManager", "setMessagesWaiting"), "MESSAGE", "Setting MessagesWaiting to true");
        // The flag is stored as the string "true", not as a boolean.
        PreferenceStore.getPreferences(sdkContext).putStringLocked("messages_waiting", Boolean.toString(true));
        final SipManager sipManager = SipManager.getInstance();
        final GetNewMessagesRequest newMessagesRequest = new GetNewMessagesRequest(sdkContext);
        newMessagesRequest.loaded = true;
        // The request is queued on the shared SipManager; this method returns without waiting for
        // any response.
        sipManager.addRequest(new RequestContext(newMessagesRequest, new DataProvider(24), new ResponseResolver(false)));
    }
}
