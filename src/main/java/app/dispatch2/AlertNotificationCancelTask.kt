package app.dispatch2

import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity

/**
 * Cancels the notification of the received alert on ReceiveEmergencyAlertActivity (the follow-up
 * ContactsInConversationLoader runs once the map is shown). (Kind 0 of ViewActionTask.)
 */
class AlertNotificationCancelTask(@JvmField val activity: ReceiveEmergencyAlertActivity) : () -> Any? {

    override fun invoke(): Any? = run {
        activity.cancelNotification(true); Unit
    }
}
