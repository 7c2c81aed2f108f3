/*
 * A holder of public mutable fields for a notification's channel, texts, tag, group, id and tap
 * intent; its constructor sets none of them.
 */
package app.notification3;

import android.app.PendingIntent;

public final class NotificationParams {

    public String channelId;
    public String channelName;
    public String title;
    public String text;
    public String tag;
    public String group;
    public int notificationId;
    public PendingIntent contentIntent;

    public NotificationParams() {
        // default constructor to hold the composite notification parameters
    }
}
