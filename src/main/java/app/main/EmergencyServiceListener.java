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
import com.dormeren.smartms.lib.core.api.STWServiceListener;
import com.dormeren.smartms.service.SmartMsMainService;

/**
 * Service listener for the emergency/VoIP channel task, bit value 0x100 in the "extra_component"
 * task mask.
 */
public final class EmergencyServiceListener
        implements STWServiceListener {
    @SuppressWarnings("unused")
    @NonNull
    public final ServiceManager2 manager;

    public EmergencyServiceListener(@NonNull ServiceManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void startService(@NonNull final Context context) {
        LOGGER.i(Pair.create("MainServiceManager", "startService"), "APPLICATION", "start SmartMsMainService with ACTION_START for TASK_EMERGENCY_VOIP_CHANNEL");
        Intent smartMsMainServiceIntent = new Intent(context, SmartMsMainService.class);
        smartMsMainServiceIntent.setAction(SmartMsMainService.ACTION_START);
        // 0x100 is this task's bit and must match the value passed to stopServices below.
        smartMsMainServiceIntent.putExtra("extra_component", 0x100);
        CommonUtil.startForegroundOrNormalService(context, smartMsMainServiceIntent);
    }

    @Override
    @WorkerThread
    @Nullable
    public Pair<Notification, Integer> getNotification(@NonNull Context context) {
        // This task contributes no notification of its own.
        return null;
    }

    @Override
    public void stopService(@NonNull Context context) {
        LOGGER.i(Pair.create("MainServiceManager", "stopService"), "APPLICATION", "STOP_EMERGENCY_VOIP_CHANNEL_EVENT");
        ServiceManager2.stopServices(0x100);
    }
}
