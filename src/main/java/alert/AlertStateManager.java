package alert;

import app.util.AlertHelper;
import app.util.AlertType;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

/**
 * Whether a man-down alert of this device is going on. While it is, the screen is woken and kept on
 * (AlertHelper, AlertType.DradaVoAlert) so the sent-alert screen shows on a sleeping device.
 */
public final class AlertStateManager {
    private static volatile AlertStateManager instance;
    private volatile boolean alertActive;

    public static AlertStateManager getInstance() {
        if (instance == null) {
            synchronized (AlertStateManager.class) {
                if (instance == null) {
                    instance = new AlertStateManager();
                }
            }
        }
        return instance;
    }

    public boolean isAlertActive() {
        return alertActive;
    }

    /** Starts (true) or ends (false) the alert state; the screen wake lock follows it. */
    public void setAlertActive(Context context, boolean active) {
        Logger.d(Pair.create("AlertStateManager", "setAlertActive"), "LONE_WORKER|MAN_DOWN", "alert active = " + active);
        alertActive = active;
        if (active) {
            AlertHelper.getInstance(context).startAlert(AlertType.DradaVoAlert);
        } else {
            AlertHelper.getInstance(context).stopAlert(AlertType.DradaVoAlert);
        }
    }
}
