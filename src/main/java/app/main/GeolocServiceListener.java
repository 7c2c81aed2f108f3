/*
 * Lets the SDK start and stop the main service for component 2. startService sends
 * SmartMsMainService an ACTION_START intent carrying extra_component 2. stopService hands
 * component 2 to ServiceManager2.stopServices.
 */
package app.main;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.core.api.STWServiceListener;
import com.dormeren.smartms.service.SmartMsMainService;

import app.util.CommonUtil;

/**
 * Implementation of {@link STWServiceListener} which starts and stops the main service for the geolocation task.
 */
public final class GeolocServiceListener implements STWServiceListener {
    /**
     * Only stopService uses it.
     */
    public final ServiceManager2 serviceManager;

    /**
     * Set the {@link ServiceManager2} manager.
     *
     * @param serviceManager Service manager
     */
    public GeolocServiceListener(@NonNull ServiceManager2 serviceManager) {
        this.serviceManager = serviceManager;
    }

    @Override
    public void startService(Context context) {
        LOGGER.i(new Pair<String, String>("MainServiceManager", "startService"), "APPLICATION", "start SmartMsMainService with ACTION_START for TASK_GEOLOC");
        Intent svc = new Intent(context, SmartMsMainService.class);
        svc.setAction(SmartMsMainService.ACTION_START);
        svc.putExtra("extra_component", 2);
        // Whether the service starts in the foreground is left to CommonUtil.
        CommonUtil.startForegroundOrNormalService(context, svc);
    }

    @Override
    public void stopService(Context context) {
        LOGGER.i(new Pair<String, String>("MainServiceManager", "stopService"), "APPLICATION", "STOP_GEOLOC_EVENT");
        this.serviceManager.stopServices(2);
    }

    @Override
    public Pair getNotification(Context context) {
        // No notification is supplied; null is returned.
        return null;
    }
}
