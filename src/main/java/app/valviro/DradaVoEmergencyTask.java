/*
 * Timer task that, when run, releases the wake lock held for the DradaVoEmergencyAlert task type.
 * It then broadcasts an explicit intent to EmergencyAlertReceiver carrying the man-down flag, the
 * thread id and the calibration flag. The three fields are fixed at construction and copied into
 * the intent on each run.
 */
package app.valviro;

import app.media.TaskType;
import app.media.WakeLockManager;
import app.media.CommonUtil;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.lib.core.service.receiver.EmergencyAlertReceiver;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.TimerTask;

public final class DradaVoEmergencyTask extends TimerTask {
    public final Context context;
    public final String threadId;
    public final boolean needCalibration;

    public DradaVoEmergencyTask(Context context, String threadId, boolean needCalibration) {
        this.context = context;
        this.threadId = threadId;
        this.needCalibration = needCalibration;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        Logger.d(Pair.create("ValviRoManager", "DradaVoEmergencyPendingModeValidityTask"), "LONE_WORKER", "DradaVoEmergencyPendingModeValidityTask run : release wakeLock and  send broadcast...");
        WakeLockManager.getInstance(this.context).release(TaskType.DradaVoEmergencyAlert);
        Intent intent = new Intent(this.context, EmergencyAlertReceiver.class);
        // The man-down flag is always true; only the thread id and calibration flag vary per task.
        intent.putExtra("man_down_emergency_extra", true);
        intent.putExtra("man_down_emergency_thread_id_extra", this.threadId);
        intent.putExtra("need_calibration_extra", this.needCalibration);
        // The second argument is a receiver permission, so only receivers holding the permission
        // named by CommonUtil.getMessagesAction get the broadcast.
        this.context.sendBroadcast(intent, CommonUtil.getMessagesAction());
    }
}
