/*
 * Shows the emergency notification, using the parsed thread id as the message id.
 */
package app.emergency8

import emergency2.EmergencyNotificationManager

suspend fun emergencyAlertStatus(threadId: String) {
    // Non-numeric thread ids throw NumberFormatException.
    val messageId = threadId.toInt()
    EmergencyNotificationManager.showEmergencyNotification(messageId)
}
