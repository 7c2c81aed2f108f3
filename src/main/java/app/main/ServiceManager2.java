/*
 * Decides which SmartMsMainService tasks to run and sends it start, stop and notification-update
 * intents, each carrying a task bit mask in the extra_component extra. startNeededServices reads
 * account, geolocation, beacon, Bluetooth, call and emergency settings, ORs together one bit per
 * needed task, and starts the service only when some bit is set. stopServices and
 * updateNotification act only when ServiceRunningChecker reports the service running. The single
 * instance holds one listener per task, each given this manager, and buildNotification gives all
 * of them a shared foreground notification.
 */
package app.main;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.util.CommonUtil;
import app.util.DeviceCompatibility;
import app.util.NotificationChannelUtil;
import app.util.ServiceConnectivityCoroutine;
import app.util.ServiceRunningChecker;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;
import com.dormeren.smartms.service.SmartMsMainService;
import text.StringFormatter;
import com.dormeren.smartms.lib.core.api_ktx.ApiResult;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.EmptyCoroutineContext;
import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * A class to handle Services notifications
 */
public final class ServiceManager2 {
    private static final String TAG = "MainServiceManager";

    /**
     * Created when the class loads; the listener fields below are built with this instance, so
     * each listener holds this same object.
     */
    public static final ServiceManager2 instance = new ServiceManager2();

    public final MainServiceListener lock = new MainServiceListener(this);

    public final GeolocServiceListener taskListener = new GeolocServiceListener(this);

    public final GeolocBeaconServiceListener geolocBeaconListener = new GeolocBeaconServiceListener(this);

    public final MbGeolocServiceListener mbGeolocListener = new MbGeolocServiceListener(this);

    public final EmergencyServiceListener emergencyListener = new EmergencyServiceListener(this);
    public final VoipServiceListener voipListener = new VoipServiceListener(this);


    /**
     * The bits are 1 always connected, 2 geolocation only, 4 geolocation with beacon, 0x40 VoIP
     * always connected, 0x80 when DeviceCompatibility reports the matching device, and 0x100
     * emergency, VoIP or channels. Example: location on, nonzero status, geolocation enabled,
     * beacon activated and allowed, Bluetooth on, no always-connected mode and VoIP calls allowed
     * give 4 | 2 | 0x100 = 262, sent with ACTION_START.
     */
    public static void startNeededServices(@NonNull final Context context) {

        // Check if the application is in APP ALWAYS CONNECTED MODE or config SERVICE APP ALWAYS RUNNING
        final boolean appAlwaysConnectedModeConfig = context.getResources().getBoolean(R.bool.app_config_service_app_always_connected_mode);
        final boolean appAlwaysConnectedMode = STWAccountManager.getInstance().isAppAlwaysConnectedModeEnabled(context);
        // TASK_ALWAYS_CONNECTED : requested by the app config or by the app always connected mode.
        final int TASK_ALWAYS_CONNECTED = (appAlwaysConnectedModeConfig || appAlwaysConnectedMode) ? 1 : 0;

        // Check if the location geolocation status, geolocation enabled and system location enabled
        final int subscriberDataStatus = STWGeolocationManager.getInstance().getGeolocationStatus(context);
        final boolean isGeolocationEnabled = STWGeolocationManager.getInstance().isGeolocationEnabled(context);
        final boolean canChangeGeolocationFeature = STWGeolocationManager.getInstance().canChangeGeolocationFeature(context);
        final boolean isBeaconActivated = STWBeaconManager.getInstance().isBeaconActivated(context);
        final boolean isBeaconServiceAllowed = STWBeaconManager.getInstance().isBeaconServiceAllowed(context);
        final boolean isSystemLocationEnabled = CommonUtil.isLocationEnabled(context);

        // Read at once, so the beacon bit below sees the Bluetooth state; the asynchronous launch
        // below only sets it again after that bit has been computed.
        AtomicBoolean isBluetoothAvailable = new AtomicBoolean(CommonUtil.isBluetoothEnabled());

        // Only an ApiResult.Success whose data is Boolean true counts as Bluetooth available;
        // errors, other types and false all set it false.
        ServiceConnectivityCoroutine serviceConnectivityCoroutine = new ServiceConnectivityCoroutine(value ->
                isBluetoothAvailable.set(value instanceof ApiResult.Success && ((ApiResult.Success<?>) value).getData() instanceof Boolean && (Boolean) ((ApiResult.Success<?>) value).getData())
                , null);

        // The Job returned by launch is not kept; the check runs in an IO-dispatcher scope created
        // just for it and is never cancelled from here.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, serviceConnectivityCoroutine);

        StringFormatter.appendAndLog(new StringBuilder("subscriberDataStatus = ").append(subscriberDataStatus)
                        .append(" isGeolocationEnabled = ").append(isGeolocationEnabled)
                        .append(" canChangeGeolocationFeature = ").append(canChangeGeolocationFeature)
                        .append(" isSystemLocationEnabled = ").append(isSystemLocationEnabled)
                        .append(" isBluetoothAvailable = ").append(isBluetoothAvailable.get())
                        .append(" isBeaconActivated = ").append(isBeaconActivated)
                        .append(" isBeaconServiceAllowed = "),
                isBeaconServiceAllowed, LOGGER, Pair.create(TAG, "startNeededServiceNotification"), "SERVICE");
        // The beacon bit needs all five conditions but not isGeolocationEnabled, so it can be set
        // while bit 2 is off. Example: location on, nonzero status, beacon activated and allowed,
        // Bluetooth on, and geolocation disabled but changeable give bit 4 without bit 2.
        final int TASK_GEOLOC_BEACON = (isSystemLocationEnabled && (subscriberDataStatus != 0) && isBeaconActivated && isBeaconServiceAllowed && isBluetoothAvailable.get()) ? 4 : 0;
        // A geolocation feature that cannot be changed counts as enabled. Example: location on,
        // nonzero status, isGeolocationEnabled false and canChangeGeolocationFeature false still
        // set bit 2.
        final int TASK_GEOLOC_ONLY = isSystemLocationEnabled && (subscriberDataStatus != 0) && (isGeolocationEnabled || !canChangeGeolocationFeature) ? 2 : 0;
        final int taskHyteraService = DeviceCompatibility.isHyteraPNC550() ? 0x80 : 0;
        if (taskHyteraService != 0){
            LOGGER.i(Pair.create(TAG, "startNeededServiceNotification"), "SERVICE", "start hytera service");
        }

        // TASK_VOIP_ALWAYS_CONNECTED : requested if VoIP ACM is allowed and enabled.
        boolean isVoIPACM = STWCallManager.getInstance().isVoipAlwaysConnectedAllowed(context) && STWCallManager.getInstance().isVoipAlwaysConnectedModeEnabled(context);
        final int TASK_VOIP_ALWAYS_CONNECTED = isVoIPACM ? 0x40 : 0;
        if (TASK_VOIP_ALWAYS_CONNECTED != 0)
            LOGGER.i(Pair.create(TAG, "startNeededServiceNotification"), "SERVICE", "isVoIPACM");

        // TASK_EMERGENCY_VOIP_CHANNEL : requested if the account has at least one of : Emergency Call, Emergency Message, Emergency Ambient Listening, Voip Call, Voip Video, Voip Conference, Walkie Talkie and Channels
        boolean hasVoipFeature = STWCallApi.INSTANCE.isVoipCallAllowed(context)
                || STWCallApi.INSTANCE.isVoipVideoAllowed(context)
                || STWCallApi.INSTANCE.isConferenceCallAllowed(context)
                || STWCallApi.INSTANCE.isWalkieTalkieAllowed(context)
                || STWCallApi.INSTANCE.isChannelsAllowed(context);

        boolean hasEmergencyFeature = STWEmergencyApi.INSTANCE.isEmergencyCallAllowed()
                || STWEmergencyApi.INSTANCE.isEmergencyMessageAllowed()
                || STWEmergencyApi.INSTANCE.isEmergencyAmbientListeningAllowed();

        // Any single allowed VoIP or emergency feature is enough for bit 0x100. The two groups are
        // logged separately, so the log shows which one applied.
        final int TASK_EMERGENCY_VOIP_CHANNEL = (hasVoipFeature || hasEmergencyFeature) ? 0x100 : 0;

        if (TASK_EMERGENCY_VOIP_CHANNEL != 0)
            LOGGER.i(Pair.create(TAG, "startNeededServiceNotification"), "SERVICE", "hasVoipFeatureAllowed = " + hasVoipFeature + " - hasEmergencyFeature = " + hasEmergencyFeature);

        // Each task uses its own bit, so OR-ing keeps every request. Example: 1 | 0x40 = 65.
        final int finalTasks = TASK_GEOLOC_BEACON | TASK_GEOLOC_ONLY | TASK_ALWAYS_CONNECTED | taskHyteraService | TASK_VOIP_ALWAYS_CONNECTED | TASK_EMERGENCY_VOIP_CHANNEL;
        if (finalTasks != 0) {
            LOGGER.i(Pair.create(TAG, "startNeededServiceNotification"), "SERVICE", "SmartMsMainService start tasks = " + finalTasks);
            // Launch the SmartMsMainService with the proper extra and actions
            startSmartMsMainService(SmartMsMainService.ACTION_START, finalTasks, MainApplication.getContext());
        } else {
            LOGGER.i(Pair.create(TAG, "startNeededServiceNotification"), "SERVICE", "no task requires the start of SmartMsMainService");
        }
    }

    /**
     * Sends the stop action with the given task values to SmartMsMainService when it is running.
     */
    public static void stopServices(int extraTaskValue) {
        // ACTION_STOP is delivered through a start call, which would launch a stopped service just
        // to stop it; the running check avoids that. The mask is passed on unchanged.
        if (ServiceRunningChecker.isRunning(MainApplication.getContext())) {
            LOGGER.i(Pair.create(TAG, "stopServices"), "SERVICE", "SmartMsMainService is running : stop it with extraTaskValues = " + extraTaskValue);
            startSmartMsMainService(SmartMsMainService.ACTION_STOP, extraTaskValue, MainApplication.getContext());
        } else {
            LOGGER.i(Pair.create(TAG, "stopServices"), "SERVICE", "SmartMsMainService is not running : no need to stop it ! ");
        }
    }

    /**
     * Asks the running service to rebuild its notification, with mask 1 in the extra. Like
     * stopServices, it sends nothing when the service is stopped, so it never starts it.
     */
    public static void updateNotification() {
        if (ServiceRunningChecker.isRunning(MainApplication.getContext())) {
            startSmartMsMainService(SmartMsMainService.ACTION_UPDATE_NOTIFICATION, 1, MainApplication.getContext());
        } else {
            LOGGER.i(Pair.create(TAG, "updateMainServiceNotification"), "SERVICE", "SmartMsMainService is not running : no need to update it!");
        }
    }

    /**
     * Launches SmartMsMainService with the given intent action and bundle parameter.
     *
     * @param theIntentAction SmartMsMainService action.
     */
    private static void startSmartMsMainService(@NonNull final String theIntentAction, int extraTaskValues, @NonNull final Context context) {
        // The intent is built and started on MainApplication.getContext(), and the extra carries
        // the caller's mask unchanged.
        final Intent smartMsMainServiceIntent = new Intent(MainApplication.getContext(), SmartMsMainService.class);
        smartMsMainServiceIntent.setAction(theIntentAction);
        smartMsMainServiceIntent.putExtra("extra_component", extraTaskValues);
        CommonUtil.startForegroundOrNormalService(MainApplication.getContext(), smartMsMainServiceIntent);
    }


    /**
     * Every call returns the notification paired with the integer 1. With null text, only the
     * title is shown.
     */
    @WorkerThread
    public static Pair<Notification, Integer> buildNotification(@NonNull Context context, @Nullable String contentText) {

        final String channelId =  context.getString(R.string.app_custom_local_const_notification_service_channel);

        // Channels exist only from API 26 up; older devices skip creation, and the builder's
        // channel id has no effect there.
        if (NotificationChannelUtil.supportsNotificationChannels()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel lives under the id the builder below posts to (and that AppUpgradeHelper and
            // LocaleChangedReceiver keep); an ongoing service notice, so low importance and no badge.
            if (notificationManager != null &&
                    notificationManager.getNotificationChannel("MAIN_SERVICE_CHANNEL_ID") == null) {
                // Creating the channel only when it is absent leaves an existing channel
                // untouched, so a changed name resource does not rename it here.
                NotificationChannel notificationChannel = new NotificationChannel("MAIN_SERVICE_CHANNEL_ID", channelId, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // The title is formatted with the account's app name, and the configured target
        // application name resource is passed as getAppName's second argument.
        final String customNotificationTitle = STWAccountManagerKt.INSTANCE.getAppName(context, context.getResources().getString(R.string.app_config_application_target_target_application_name));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainApplication.getContext(), "MAIN_SERVICE_CHANNEL_ID");
        builder.setSmallIcon(R.drawable.ic_notificiations_logo);
        // Both setters limit the text length; contentText may be null when no service text applies.
        builder.setContentTitle(context.getString(R.string.app_custom_local_const_notification_service_title, customNotificationTitle));
        builder.setContentText(contentText);
        // 1 is NotificationCompat.VISIBILITY_PUBLIC and -1 is PRIORITY_LOW, which devices without
        // channels use in place of channel importance.
        builder.setVisibility(1);
        builder.setPriority(-1);
        long when = System.currentTimeMillis();
        builder.setWhen(when);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        // A time is still set, but setShowWhen(false) keeps it hidden.
        builder.setShowWhen(false);
        builder.setGroup("group_not_clear");
        builder.setGroupSummary(false);
        final Notification notification = builder.build();
        // Clearing sound and vibration on the built Notification keeps the ongoing service notice
        // silent. FLAG_ONLY_ALERT_ONCE stops reposts of it from alerting again, and
        // FLAG_FOREGROUND_SERVICE is added to the flags the builder set.
        notification.sound = null;
        notification.vibrate = null;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_FOREGROUND_SERVICE;

        return Pair.create(notification, 1);
    }
}
