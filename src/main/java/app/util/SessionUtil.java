/*
 * Session teardown helpers. clearSessionData wipes all preferences and can keep the current
 * organisation id. Each of the three stop methods clears the logout-in-progress flag, clears
 * session data, releases device resources, resets rules data and stops any video conference when
 * that feature is enabled. They differ in what follows: stopCallAndReset stops the ringtone and
 * restarts the app; stopCallAndResetApp reinitialises SDK configuration and may open the main
 * screen; stopCallAndPostEvent reinitialises configuration and posts a given event.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager;
import com.dormeren.smartms.myrules.MyRulesManager;
import com.dormeren.smartms.ui.activity.ExitActivity;

import app.main.AccountServiceManager;
import app.eventbus.MessageEventBusService;
import events.MainEvent;
import preferences.PreferenceHelper;

public abstract class SessionUtil {
    public static void clearSessionData(Context context) {
        // The organisation id must be read before clearAll, which would otherwise remove it; it is
        // kept only when keep_session_organization is true.
        String str = null;
        if (context.getResources().getBoolean(R.bool.keep_session_organization)) {
            str = PreferenceHelper.getPreferences(context).getString("current_org_id", null);
        }
        PreferenceHelper.getPreferences(context).clearAll();
        // A null or empty id is not written back, so the preferences stay fully cleared.
        if (StringUtils.isEmpty(str)) {
            return;
        }
        PreferenceHelper.getPreferences(context).putString("current_org_id", str);
    }

    public static void stopCallAndReset(final Activity activity) {
        AccountServiceManager.INSTANCE.logoutInProgress = false;
        clearSessionData(activity);
        HardwareUtil.releaseDeviceResources();
        MyRulesManager.INSTANCE.resetData(activity);
        STWLoggerHelper.LOGGER.i(Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VOIP", "Stopping on going video conference call... ");
        // The conference is stopped only when video_conferencing_feature_enable is true; otherwise
        // a warning is logged and nothing is stopped.
        if (!MainApplication.getContext().getResources().getBoolean(R.bool.video_conferencing_feature_enable)) {
            STWLoggerHelper.LOGGER.w(Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !");
        } else {
            JitsiMeetManager.getInstance().stopOngoingConferenceCall(activity);
        }
        CallAudioPlayer.getInstance().stopMediaPlayerRingtone();
        int state = ExitActivity.INITIAL_STATE;
        // The restart comes last, after the ringtone is stopped and all state is cleared.
        ExitActivity.Companion.restartApp(activity, true);
    }

    public static void stopCallAndResetApp(Context context) {
        AccountServiceManager.INSTANCE.logoutInProgress = false;
        clearSessionData(context);
        HardwareUtil.releaseDeviceResources();
        // Unlike stopCallAndReset, SDK configuration is initialised again right after the hardware
        // release.
        MainApplication.getInstance().initSDKConfigurations();
        MyRulesManager.INSTANCE.resetData(context);
        STWLoggerHelper.LOGGER.i(Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VOIP", "Stopping on going video conference call... ");
        if (!MainApplication.getContext().getResources().getBoolean(R.bool.video_conferencing_feature_enable)) {
            STWLoggerHelper.LOGGER.w(Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !");
        } else {
            JitsiMeetManager.getInstance().stopOngoingConferenceCall(context);
        }
        // Navigation happens only when an activity is current and the application is in the
        // foreground; otherwise the reset ends without opening a screen.
        if (MainApplication.getInstance().getCurrentActivity() != null && CommonUtil.isApplicationInForeground(MainApplication.getContext())) {
            int state = ExitActivity.INITIAL_STATE;
            ExitActivity.Companion.openMainScreen(MainApplication.getInstance().getCurrentActivity());
        }
    }

    public static void stopCallAndPostEvent(Context context, MainEvent event) {
        AccountServiceManager.INSTANCE.logoutInProgress = false;
        clearSessionData(context);
        // The event is posted only after the preferences are cleared, and before device resources
        // are released.
        MessageEventBusService.getInstance().post(event);
        HardwareUtil.releaseDeviceResources();
        MainApplication.getInstance().initSDKConfigurations();
        STWLoggerHelper.LOGGER.i(Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VOIP", "Stopping on going video conference call... ");
        if (!MainApplication.getContext().getResources().getBoolean(R.bool.video_conferencing_feature_enable)) {
            STWLoggerHelper.LOGGER.w(Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !");
        } else {
            JitsiMeetManager.getInstance().stopOngoingConferenceCall(context);
        }
        // Rules data is reset last here, after the conference stop, whereas the other two methods
        // reset it before.
        MyRulesManager.INSTANCE.resetData(context);
    }
}
