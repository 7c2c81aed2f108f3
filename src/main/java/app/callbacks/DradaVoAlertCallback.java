/*
 * Receives events from the ValviRo manager and switches the activity's back-press callback on or
 * off. A detection event enables it. A cancel, a sent alert, an alert-off, the start or finish of
 * calibration or pre-calibration, and a service stop all disable it. Every other event is accepted
 * and ignored, leaving the callback as it was. Because an enabled androidx callback receives back
 * presses, back presses go to it only between a detection and the next disabling event.
 */
package app.callbacks;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.activity.DradaVoActivity;

public final class DradaVoAlertCallback implements STWValviRoManager.DradaVoCallback {
    public final DradaVoActivity activity;

    public DradaVoAlertCallback(DradaVoActivity dradaVoActivity) {
        this.activity = dradaVoActivity;
    }

    public final void dradaVoAlertAcknowledged(String str) {
    }

    public final void dradaVoAlertCanceled() {
        this.activity.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoAlertOffReceived() {
        this.activity.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoAlertSent(int i) {
        this.activity.getBackPressedCallback().setEnabled(false);
    }

    /**
     * A calibration failure leaves the back callback unchanged, unlike calibration start and
     * finish.
     */
    public final void dradaVoCalibrationFailed() {
    }

    public final void dradaVoCalibrationFinished() {
        this.activity.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoCalibrationStarted() {
        this.activity.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoDetected(int i) {
        // This is the only event that enables the callback; the detection value itself is not
        // used.
        this.activity.getBackPressedCallback().setEnabled(true);
    }

    public final void dradaVoMessageReceived(String str) {
    }

    public final void dradaVoPreCalibrationFinished() {
        this.activity.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoPreCalibrationStarted() {
        this.activity.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoServicePaused() {
    }

    public final void dradaVoServiceResumed() {
    }

    public final void dradaVoServiceStopped() {
        this.activity.getBackPressedCallback().setEnabled(false);
    }

    public final void onDradaVoAlertOffReceived(BaseMessage baseMessage) {
    }

    public final void onDradaVoLocationReceived(Context context, BaseMessage baseMessage, PhoneItem phoneItem) {
    }
}
