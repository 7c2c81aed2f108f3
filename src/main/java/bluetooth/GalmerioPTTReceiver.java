/*
 * Turns broadcast key events into push-to-talk control. For actions in the shared actions set, a
 * key press starts PTT and a key release stops it through CriticalCommunicationController.
 */
package bluetooth;

import android.content.Context;
import android.view.KeyEvent;

import app.ui.places.CriticalCommunicationController;
import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import java.io.InvalidClassException;
import java.util.HashSet;

public final class GalmerioPTTReceiver extends BaseReceiver {

    /**
     * Action names this receiver reacts to; any other action is logged and ignored. The set is
     * empty when created, so no action is handled until something adds to it.
     */
    public static final HashSet actions = new HashSet();

    @Override
    public void onDataReceived(Context context, String action, ValidatingIntent intent) {
        int eventValue;
        Logger.debug("GalmerioPTTReceiver", "onDataReceived :" + action);
        if (actions.contains(action)) {
            try {
                KeyEvent kEvent = intent.getKeyEvent("android.intent.extra.KEY_EVENT");
                if (kEvent != null) {
                    eventValue = kEvent.getAction();
                } else {
                    // -1 matches neither ACTION_DOWN nor ACTION_UP, so a missing key event changes
                    // nothing.
                    eventValue = -1;
                }

                if (eventValue == KeyEvent.ACTION_DOWN) {
                    CriticalCommunicationController.getInstance().startPtt();
                } else if (eventValue == KeyEvent.ACTION_UP) {
                    CriticalCommunicationController.getInstance().stopPtt();
                }

            } catch (InvalidClassException e) {
                // When the extra can't be read, the event is dropped and PTT state is left as it
                // was.
                Logger.error("GalmerioPTTReceiver", "Error when trying to retrieve some extras from Intent!", e);
            }
        }
    }


}
