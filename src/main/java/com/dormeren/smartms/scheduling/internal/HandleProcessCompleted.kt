/*
 * Handles a completed process: refreshes the linked service order from the server by its server
 * id, records a timestamped process event for it and shows a notification for that event.
 */
package com.dormeren.smartms.scheduling.internal

import android.content.Context
import app.scheduling.mapper.toServiceOrder
import app.scheduling.work.ServiceOrderRepository
import com.dormeren.smartms.scheduling.ui.notification.ServiceOrderNotification
import si.ProcessEvent
import yi.NotificationHelper

internal suspend fun handleProcessCompleted(
  serviceOrderRepository: ServiceOrderRepository,
  processUUID: String,
  context: Context
) {
  // Returns silently when no order is linked, so no sync, event or notification happens.
  val serviceOrder = serviceOrderRepository.findByProcessUuid(processUUID) ?: return
  serviceOrderRepository.syncServiceOrderByServerId(context, serviceOrder.serverId)
  // The event fields are taken from the order found by the lookup above.
  val processEvent = ProcessEvent().apply {
    timestamp = System.currentTimeMillis()
    serviceOrderId = serviceOrder.id
    processUuid = serviceOrder.processUUID
    owner = serviceOrder.assignedTo
    // completed event
    this.eventType = 3
  }
  serviceOrderRepository.insertProcessEvent(processEvent)
  NotificationHelper.show(context, ServiceOrderNotification(serviceOrder.toServiceOrder(), processEvent.eventType))
}
