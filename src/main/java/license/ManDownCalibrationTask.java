package license;

import app.braderel.InternalValviRoManager;
import app.media.CommonUtil;
import app.receiver.MultiEventReceiver;
import app.valviro.dradavo.DradaVoDetector;

import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Runs once the man-down pre-calibration wait is over. On a first calibration the detector starts
 * calibrating from now (its 4 s sampling window opens) and its sensors are registered again; otherwise
 * the pre-calibration is over and detection resumes, or pauses while the phone-locked setting waits
 * for the screen to go off.
 */
public final class ManDownCalibrationTask implements Runnable {
    public final DradaVoDetector detector;
    public final boolean firstCalibration;
    public final int kind;

    public ManDownCalibrationTask(DradaVoDetector detector, boolean firstCalibration, int kind) {
        this.detector = detector;
        this.firstCalibration = firstCalibration;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A null handler makes this a no-op, so a second run of the start path does nothing.
        if (detector.handler == null) {
            return;
        }
        detector.calibrating = true;
        detector.calibrationStarted = firstCalibration;
        if (firstCalibration) {
            detector.handler = null;
            detector.lastSampleTime = System.currentTimeMillis();
            detector.screenHelper.registerSensors(detector);
            for (STWValviRoManager.DradaVoCallback callback : InternalValviRoManager.getInstance().dradaVoCallbacks) {
                callback.dradaVoCalibrationStarted();
            }
            return;
        }
        for (STWValviRoManager.DradaVoCallback callback : InternalValviRoManager.getInstance().dradaVoCallbacks) {
            callback.dradaVoPreCalibrationFinished();
        }
        if (ValviRoSettings.getValviRoPhoneIsLocked()) {
            Logger.d(Pair.create("DradaVoDetector", "registerScreenStatusReceiver"), "LONE_WORKER|MAN_DOWN", "registerScreenStatusReceiver");
            detector.screenStatusReceiver = new MultiEventReceiver(1);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.SCREEN_ON");
            CommonUtil.registerBroadcastReceiver(detector.context, detector.screenStatusReceiver, filter, false);
            if (((PowerManager) detector.context.getSystemService("power")).isInteractive()) {
                for (STWValviRoManager.DradaVoCallback callback : InternalValviRoManager.getInstance().dradaVoCallbacks) {
                    callback.dradaVoServicePaused();
                }
                return;
            }
        }
        detector.screenHelper.registerSensors(detector);
    }
}
