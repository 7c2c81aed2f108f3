/*
 * Handles the broadcast sent when the no-connection notification is deleted. On the matching
 * action it acknowledges through STWValviRoManager, stops the alarm audio and clears the audio
 * singleton field. It then unregisters itself, so it reacts to at most one broadcast.
 */
package app.notification5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;

import alarm.audio.PositiveSecurityAudioUtil;

public final class NoConnectionDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            // A null intent has no action to act on, but the receiver still unregisters so it does
            // not stay registered.
            MainApplication.getContext().unregisterReceiver(this);
            return;
        }
        String action = intent.getAction();
        if ("NO_CONNECTION_ACTION".equals(action)) {
            STWLoggerHelper.LOGGER.i(Pair.create("NoConnectionNotification", "NotificationDismissedReceiver"),
                    "NOTIFICATION", "BroadcastReceiver to handleCancelNotification");
            STWValviRoManager.getInstance().positiveSecurityAcknowledged();
            PositiveSecurityAudioUtil.getInstance().stopSound(context, 0, true);
            // Cleared only after stopSound, because stopSound is called on this same instance.
            PositiveSecurityAudioUtil.instance = null;
        }
        // Also runs for any other non-null action, so whatever broadcast arrives first ends this
        // receiver's registration.
        MainApplication.getContext().unregisterReceiver(this);
    }

}
