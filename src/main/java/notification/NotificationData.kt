/*
 * Holds the values of one last-repeat notification. With no ID passed, the current millisecond
 * time truncated to an Int becomes the ID, so notifications made in different milliseconds get
 * different IDs.
 */
package notification

import android.graphics.Bitmap

data class NotificationData(val processUuid: String,
                            val processName: String,
                            val timestamp: Long,
                            val largeIcon: Bitmap?,
                            val notificationId: Int = System.currentTimeMillis().toInt()) {

    override fun toString(): String {
        return "DataHolder(processUUID=$processUuid, processName=$processName, timestamp=$timestamp, largeIcon=$largeIcon, notificationId=$notificationId)"
    }
}
