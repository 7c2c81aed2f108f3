package license;

import app.valviro.dradavo.DradaVoDetector;

/**
 * Runs once the man-down pre-calibration wait is over: the detector starts calibrating and its
 * sensors are registered again, so samples arrive for the calibration.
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
        detector.calibrating = true;
        detector.screenHelper.registerSensors(detector);
    }
}
