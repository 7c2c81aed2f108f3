/*
 * Drives the SmartMsMainService task with component bit 4. startService starts the service
 * directly with that bit, and stopService asks ServiceManager2 to send the stop action for the
 * same bit. getNotification picks the content text from the current geolocation and beacon state.
 * The held ServiceManager2 builds the notification, so title, channel and flags stay the same for
 * every task.
 */
package app.main;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.util.CommonUtil;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.STWServiceListener;
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.service.SmartMsMainService;
import text.StringFormatter;

public final class GeolocBeaconServiceListener
        implements STWServiceListener {
    @NonNull
    public final ServiceManager2 manager;

    public GeolocBeaconServiceListener(@NonNull ServiceManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void startService(@NonNull final Context context) {
        LOGGER.i(Pair.create("MainServiceManager", "startService"), "APPLICATION", "start SmartMsMainService with ACTION_START for TASK_GEOLOC_BEACON");
        Intent smartMsMainServiceIntent = new Intent(context, SmartMsMainService.class);
        smartMsMainServiceIntent.setAction(SmartMsMainService.ACTION_START);
        // Bit 4 is the value ServiceManager2.startNeededServices names TASK_GEOLOC_BEACON; this
        // extra carries only that bit.
        smartMsMainServiceIntent.putExtra("extra_component", 4);
        CommonUtil.startForegroundOrNormalService(context, smartMsMainServiceIntent);
    }

    @WorkerThread
    @Nullable
    @Override
    public Pair<Notification, Integer> getNotification(@NonNull Context context) {
        // All three values are read fresh on each call, so a rebuilt notification reflects the
        // current settings.
        int subscriberDataStatus = STWGeolocationManager.getInstance().getGeolocationStatus(context);
        boolean isGeolocationEnabled = STWGeolocationManager.getInstance().isGeolocationEnabled(context);
        boolean isBeaconActivated = STWBeaconManager.getInstance().isBeaconActivated(context);
        StringFormatter.appendAndLog(new StringBuilder("subscriberDataStatus =").append(subscriberDataStatus)
                        .append(" - isGeolocationEnabled = ").append(isGeolocationEnabled).append(" - isBeaconActivated = "),
                isBeaconActivated, LOGGER, Pair.create("MainServiceManager", "getNotification"), "BEACON");

        // The first matching branch wins. Example: status 0 with geolocation on and beacon on
        // fails the first test because of the status, so the beacon-only text is used. With beacon
        // and geolocation both off, the notification gets no content text.
        if ((subscriberDataStatus != 0) && isGeolocationEnabled && isBeaconActivated) {
            return manager.buildNotification(context, context.getString(R.string.app_custom_local_const_notification_content_text_service_geoloc_with_beacon));
        } else if (isBeaconActivated) {
            return manager.buildNotification(context, context.getString(R.string.app_custom_local_const_notification_content_text_service_beacon_only));
        } else if (isGeolocationEnabled) {
            return manager.buildNotification(context, context.getString(R.string.app_custom_local_const_notification_content_text_service_geoloc_only));
        } else {
            return manager.buildNotification(context, null);
        }
    }

    @Override
    public void stopService(@NonNull Context context) {
        LOGGER.i(Pair.create("MainServiceManager", "stopService"), "APPLICATION", "STOP_BEACON_EVENT");
        // Unlike startService, this goes through ServiceManager2, which sends nothing when the
        // service is not running.
        ServiceManager2.stopServices(4);
    }
}
