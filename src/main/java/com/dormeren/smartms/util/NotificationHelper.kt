package com.dormeren.smartms.util

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Access to the notifications the app has posted. One instance per process, on the application
 * context.
 */
class NotificationHelper private constructor(private val context: Context) {

    /** Removes every notification the app currently shows (used when an emergency alert goes off). */
    fun clearNotifications() {
        NotificationManagerCompat.from(context).cancelAll()
    }

    /**
     * Removes the new-message notifications the app shows (posted with the tag "NEW_MESSAGE" and
     * the thread id); other notifications stay.
     */
    fun clearMessageNotifications() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (notification in notificationManager.activeNotifications) {
            if (notification.tag == "NEW_MESSAGE") {
                notificationManager.cancel(notification.tag, notification.id)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: NotificationHelper? = null

        @JvmStatic
        fun getInstance(context: Context): NotificationHelper =
            instance ?: synchronized(this) {
                instance ?: NotificationHelper(context.applicationContext).also { instance = it }
            }
    }
}
