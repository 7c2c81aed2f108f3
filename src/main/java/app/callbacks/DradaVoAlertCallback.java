package app.callbacks;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.activity.DradaVoActivity;

/**
 * Man down events turn the activity's back press callback on or off.
 */
public final class DradaVoAlertCallback implements STWValviRoManager.DradaVoCallback {
    public final DradaVoActivity a;

    public DradaVoAlertCallback(DradaVoActivity dradaVoActivity) {
        this.a = dradaVoActivity;
    }

    public final void dradaVoAlertAcknowledged(String str) {
    }

    public final void dradaVoAlertCanceled() {
        this.a.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoAlertOffReceived() {
        this.a.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoAlertSent(int i) {
        this.a.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoCalibrationFailed() {
    }

    public final void dradaVoCalibrationFinished() {
        this.a.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoCalibrationStarted() {
        this.a.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoDetected(int i) {
        // Only a detected man down turns the callback on; most other events turn it off.
        this.a.getBackPressedCallback().setEnabled(true);
    }

    public final void dradaVoMessageReceived(String str) {
    }

    public final void dradaVoPreCalibrationFinished() {
        this.a.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoPreCalibrationStarted() {
        this.a.getBackPressedCallback().setEnabled(false);
    }

    public final void dradaVoServicePaused() {
    }

    public final void dradaVoServiceResumed() {
    }

    public final void dradaVoServiceStopped() {
        this.a.getBackPressedCallback().setEnabled(false);
    }

    public final void onDradaVoAlertOffReceived(BaseMessage baseMessage) {
    }

    public final void onDradaVoLocationReceived(Context context, BaseMessage baseMessage, PhoneItem phoneItem) {
    }
}
