/*
 * One entry of ProcessNotification's shared list. The UUID groups entries for counting, actionTag
 * chooses the single-update sentence, and notificationId holds the UUID hash that keys the posted
 * notification. Data-class equality compares every field, the bitmap included.
 */
package notification

import android.graphics.Bitmap

data class ProcessNotificationData(val actionTag: Int,
                                   val processUuid: String,
                                   val processName: String,
                                   val senderName: String?,
                                   val timestamp: Long,
                                   val largeIcon: Bitmap?,
                                   val notificationId: Int) {

    /** The name the notification cleanup reads the process UUID by. */
    val processUUID: String
        get() = processUuid

    override fun toString(): String {
        return "DataHolder(actionTag=$actionTag, processUUID=$processUuid, processName=$processName, senderName=$senderName, timestamp=$timestamp, largeIcon=$largeIcon, notificationId=$notificationId)"
    }
}
