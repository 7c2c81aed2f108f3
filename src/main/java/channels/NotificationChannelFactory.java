package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Creates the notification channels of the background upload service (API 26 and later).
 */
public final class NotificationChannelFactory {

    private NotificationChannelFactory() {
    }

    /** A low-importance channel: upload progress shows without sound or heads-up. */
    public static NotificationChannel createChannel(String name, String id) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
    }

    /** A silent channel: no sound and no vibration (the muted emergency alert channel). */
    public static void mute(NotificationChannel channel) {
        channel.setSound(null, null);
        channel.enableVibration(false);
    }
}
