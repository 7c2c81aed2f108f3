/*
 * Collects string events for an emergency-alert activity and closes that activity when the alert
 * is switched off, or when it is acknowledged and the activity allows that. emit only writes the
 * activity's showNotificationOnPause flag and calls finish(). It never suspends and always returns
 * Unit.
 */
package app.dispatch2;

import android.util.Pair;

import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class EmergencyAlertObserver implements FlowCollector {
    public final ReceiveEmergencyAlertActivity activity;

    public EmergencyAlertObserver(final ReceiveEmergencyAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object emit(Object o, Continuation continuation) {
        // Each element must be a String or null; null and unknown event names are ignored.
        String event = (String) o;
        if (event != null) {
            switch (event) {
                // Both off-status events are handled alike. The flag is cleared before finish(),
                // which pauses the activity.
                case "emergency.ambient_listening.off.status.received":
                case "emergency.alert.off_status.received":
                    STWLoggerHelper.LOGGER.d(Pair.create("ReceiveEmergencyAlertActivity", "initObserver"), "EMERGENCY", "EMERGENCY_ALERT_OFF_RECEIVED");
                    this.activity.showNotificationOnPause = false;
                    this.activity.finish();
                    break;
                case "emergency.acknowledged":
                    STWLoggerHelper.LOGGER.d(Pair.create("ReceiveEmergencyAlertActivity", "initObserver"), "EMERGENCY", "EMERGENCY_ALERT_ACKNOWLEDGED");
                    // Acknowledgement closes the screen only when finishOnAcknowledge is set;
                    // otherwise the flag is left as it was.
                    if (this.activity.finishOnAcknowledge) {
                        this.activity.showNotificationOnPause = false;
                        this.activity.finish();
                    }
            }
        }
        return Unit.INSTANCE;
    }
}
