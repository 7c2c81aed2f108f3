package notificationconfig;

import android.app.PendingIntent;
import android.content.Context;

/**
 * The settings of the lone-worker service's foreground notification (ValviRoService fills them in
 * createNotificationConfig and reads them when it builds or updates the notification): the channel
 * and group, the small icon, the tap intent, the title and sub text, and the state texts shown for
 * the man-down detection states. scheduleMessageSource is the context that formats the scheduled
 * message text.
 */
public final class NotificationConfig {
    public String channelId;
    public String groupId;
    public String channelName;
    public PendingIntent contentIntent;
    public int iconId;
    public String contentTitle;
    public String secondarySubText;
    public String dradaVoPaused;
    public String dradaVoDetected;
    public String dradaVoPreCalibrationStarted;
    public String dradaVoCalibrationStarted;
    public String dradaVoCalibrationFailed;
    public Context scheduleMessageSource;

    public NotificationConfig() {
    }
}
