package emergency;

import alert.AlertStateManager;
import app.main.ServiceManager2;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

/**
 * What follows the sending of an alert of this device in its alert conversation: the main service's
 * notification is brought up to date with the new alert conversation, as after an SOS; an alert switched
 * off ends the alert state.
 */
public final class EmergencyAlertHandler {
    private static volatile EmergencyAlertHandler instance;

    public static EmergencyAlertHandler getInstance() {
        if (instance == null) {
            synchronized (EmergencyAlertHandler.class) {
                if (instance == null) {
                    instance = new EmergencyAlertHandler();
                }
            }
        }
        return instance;
    }

    /**
     * @param threadId         the alert conversation, null when it could not be made (then nothing is done)
     * @param isEmergencyAlert an SOS alert
     * @param isDradaVoAlert   a man-down alert
     * @param isAlertOff       the alert was switched off
     */
    public void handleAlertThread(Context context, String threadId, boolean isEmergencyAlert, boolean isDradaVoAlert, boolean isAlertOff) {
        Logger.d(Pair.create("EmergencyAlertHandler", "handleAlertThread"), "EMERGENCY", "threadId = " + threadId
                + ", emergency = " + isEmergencyAlert + ", man down = " + isDradaVoAlert + ", off = " + isAlertOff);
        if (threadId == null) {
            return;
        }
        if (isAlertOff) {
            AlertStateManager.getInstance().setAlertActive(context, false);
        }
        ServiceManager2.updateNotification();
    }
}
