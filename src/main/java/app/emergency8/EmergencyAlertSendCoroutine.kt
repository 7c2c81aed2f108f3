/*
 * Suspending wrapper that shows the emergency notification for a message id.
 */
package app.emergency8

import emergency2.EmergencyNotificationManager

suspend fun emergencyAlertSend(messageId: Int) {
    EmergencyNotificationManager.showEmergencyNotification(messageId)
}
