/*
 * Turns scheduling events into notifications: an update event shows a service-order notification
 * with the order and its action, and a reminder event shows a reminder notification for the order.
 * Every other event type is ignored, and the context passed in is used for each notification.
 */
package scheduling.events

import android.content.Context
import yi.NotificationHelper
import com.dormeren.smartms.scheduling.ui.notification.ReminderNotification
import com.dormeren.smartms.scheduling.ui.notification.ServiceOrderNotification
import com.dormeren.smartms.schedulingcore.service.events.Event
import com.dormeren.smartms.schedulingcore.service.events.EventListener
import com.dormeren.smartms.schedulingcore.service.events.ServiceOrderReminderEvent
import com.dormeren.smartms.schedulingcore.service.events.ServiceOrderUpdatedEvent

class ServiceOrderEventListener(val context: Context) : EventListener {

    override fun onEvent(event: Event) {
        if (event is ServiceOrderUpdatedEvent)
            NotificationHelper.show(context, ServiceOrderNotification(event.serviceOrder, event.action))
        else if (event is ServiceOrderReminderEvent)
            NotificationHelper.show(context, ReminderNotification(event.serviceOrder))
    }
}
