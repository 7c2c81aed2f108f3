/*
 * Reacts to VoIP feature changes. The list callback resets the stored contact-selection action
 * when it is no longer allowed. It deletes the PTT or VoIP notification channel when every feature
 * checked for it is disabled, then posts event 2035, shows an activation dialog and passes the
 * emergency permissions to HardwareUtil. The always-connected callback posts event 2061, and the
 * other callbacks only log. All state is read through STWCallManager, STWEmergencyApi and
 * preferences with the application context.
 */
package app.main;

import logging.LogHelper;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.VoipFeaturesChangedListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;

import java.util.List;

import app.config7.AppConfig;
import app.notification3.NotificationChannels;
import app.util.HardwareUtil;
import app.voip4.VoipFeatureDialogs;
import app.eventbus.MessageEventBusService;
import events.MainEvent;
import preferences.PreferenceHelper;
import text.StringFormatter;

public class VoipFeatureListener implements VoipFeaturesChangedListener {

    @Override
    public void onVoipFeatureChanged(List featureActivated) {
        STWLoggerHelper.LOGGER.d(
                Pair.create("MainManager",
                        /* fct name */
                        "onVoipFeatureChanged"), "BLUETOOTH",
                "onVoipFeatureChanged with " + " featureActivated = " + featureActivated);

        // When no action is stored, AppConfig.pageSize is used.
        int action = PreferenceHelper.getPreferences(MainApplication.getContext())
                .getInt("id_action_on_contact_selection", AppConfig.pageSize);
        boolean isVoipCallAllowed = STWCallManager.getInstance().isVoipCallAllowed(MainApplication.getContext());
        boolean isWalkieTalkieAllowed = STWCallManager.getInstance().isWalkieTalkieAllowed(MainApplication.getContext());

        // A stored 2 is replaced while isVoipCallAllowed is false, and a stored 3 while
        // isWalkieTalkieAllowed is false. The replacement equals the default value above.
        if ((!isVoipCallAllowed && action == 2) ||
                (!isWalkieTalkieAllowed && action == 3)) {
            PreferenceHelper.getPreferences(MainApplication.getContext())
                    .putInt("id_action_on_contact_selection", AppConfig.pageSize);
        }
        // The permissions are queried again after the preference update, together with the extra
        // features the channel checks need.
        isVoipCallAllowed = STWCallManager.getInstance().isVoipCallAllowed(MainApplication.getContext());
        boolean isShareVideoStreamingAllowed = STWCallManager.getInstance().isShareVideoStreamingAllowed(MainApplication.getContext());
        boolean isVoipVideoCallAllowed = STWCallManager.getInstance().isVoipVideoCallAllowed(MainApplication.getContext());
        isWalkieTalkieAllowed = STWCallManager.getInstance().isWalkieTalkieAllowed(MainApplication.getContext());
        boolean isCallOutAllowed = STWCallManager.getInstance().isCallOutAllowed(MainApplication.getContext());
        STWEmergencyApi emergencyApi = STWEmergencyApi.INSTANCE;
        boolean isEmergencyCallAllowed = emergencyApi.isEmergencyCallAllowed();
        // The PTT channel stays while either walkie-talkie or emergency calls are allowed.
        if (!isWalkieTalkieAllowed && !isEmergencyCallAllowed) { // Remove channel if feature are disabled
            NotificationChannels.deleteChannel(MainApplication.getContext(),
                    NotificationChannels.getVersionedChannelId("PTT_CALL_NOTIFICATION_CHANNEL_ID"));

            STWLoggerHelper.LOGGER.w(
                    Pair.create("VoIPCallHelper"
                            , /* function name */
                            "handelUpdateVoipAndPttNotificationChannel"), "SERVICE",
                    "delete PTT CALL Channel");
        }

        // The VoIP channel stays while any one of the four features is allowed. For example,
        // call-out alone keeps it.
        if (!isVoipCallAllowed && !isShareVideoStreamingAllowed && !isVoipVideoCallAllowed
                && !isCallOutAllowed) { // Remove channel if feature is disabled
            NotificationChannels.deleteChannel(MainApplication.getContext(),
                    NotificationChannels.getVersionedChannelId("VOIP_CALL_NOTIFICATION_CHANNEL_ID"));

            STWLoggerHelper.LOGGER.w(
                    Pair.create("VoIPCallHelper"
                            , /* function name */
                            "handelUpdateVoipAndPttNotificationChannel"), "SERVICE",
                    "delete VOIP CALL Channel");
        }

        // Runs after the channel cleanup. The event and the dialog both receive the feature list
        // as passed in.
        MessageEventBusService.getInstance().post(new MainEvent(2035, featureActivated));
        VoipFeatureDialogs.showVoipFeatureActivationDialog(MainApplication.getContext(), featureActivated);
        // The three emergency flags are read from STWEmergencyApi at this point.
        HardwareUtil.onPttOrEmergencyFeatureChanged(MainApplication.getContext(),
                emergencyApi.isEmergencyCallAllowed(),
                emergencyApi.isEmergencyMessageAllowed(),
                emergencyApi.isEmergencyAmbientListeningAllowed());
    }

    @Override
    public void onCallTransferFeatureChanged(boolean isCallTransferEnabled) {
        LogHelper.logValue("isCallTransferEnabled = ", isCallTransferEnabled, STWLoggerHelper.LOGGER,
                Pair.create("MainManager",
                        /* fct name */
                        "onCallTransferFeatureChanged"), "VOIP|VOIP_Call");
    }

    @Override
    public void onChannelTailTimeFeatureChanged(boolean isChannelTailTimeAllowed, double channelTailTimeValue) {
        STWLoggerHelper.LOGGER.d(
                Pair.create("MainManager",
                        /* fct name */
                        "onChannelTailTimeFeatureChanged"), "VOIP|VOIP_Channel",
                "isChannelTailTimeAllowed = " + isChannelTailTimeAllowed + " ,channelTailTimeValue = " + channelTailTimeValue);

        // Logs the values STWCallManager now reports next to the ones passed in. Nothing is
        // updated here.
        boolean isChannelTailTimeEnabled = STWCallManager.getInstance().isChannelTailTimeEnabled(MainApplication.getContext());
        long channelTailTimeValue2 = STWCallManager.getInstance().getChannelTailTimeValue(MainApplication.getContext());
        STWLoggerHelper.LOGGER.d(
                Pair.create("MainManager",
                        /* fct name */
                        "onChannelTailTimeFeatureChanged"), "VOIP|VOIP_Channel",
                "oldChannelTailTimeAllow = " + isChannelTailTimeEnabled + " ,oldChannelTailTimeValue = " + channelTailTimeValue2);
    }

    @Override
    public void onMultichannelFeatureChanged() {
        STWLoggerHelper.LOGGER.d(
                Pair.create("MainManager",
                        /* fct name */
                        "onMultichannelFeatureChanged"), "BLUETOOTH",
                "onMultichannelFeatureChanged ");
    }

    @Override
    public void onVoipAlwaysConnectedFeatureChanged() {
        STWLoggerHelper.LOGGER.d(
                Pair.create("MainManager",
                        /* fct name */
                        "onVoipAlwaysConnectedFeatureChanged"), "BLUETOOTH",
                "onVoipAlwaysConnectedFeatureChanged ");
        // Posts event 2061 with no payload.
        MessageEventBusService.getInstance().post(new MainEvent(2061, null));
    }

    /**
     * This int overload does nothing; only the list overload acts.
     */
    @Override
    public void onVoipFeatureChanged(int feature) {
    }
}
