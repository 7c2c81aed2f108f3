/*
 * Handles a process cancellation: upserts the linked service order with the flag false, records a
 * process event stamped with the current time and the order's id, process UUID and assignee, then
 * shows a notification built from the order and that event type.
 */
package com.dormeren.smartms.scheduling.internal

import android.content.Context
import app.scheduling.mapper.toServiceOrder
import app.scheduling.work.ServiceOrderRepository
import com.dormeren.smartms.scheduling.ui.notification.ServiceOrderNotification
import si.ProcessEvent
import yi.NotificationHelper

internal suspend fun handleProcessCanceled(
  serviceOrderRepository: ServiceOrderRepository,
  processUUID: String,
  context: Context
) {
  // Unlike cancelProcess, a missing order returns silently with no log, event or notification.
  val serviceOrder = serviceOrderRepository.findByProcessUuid(processUUID) ?: return
  serviceOrderRepository.upsertServiceOrder(serviceOrder, false)
  val processEvent = ProcessEvent().apply {
    timestamp = System.currentTimeMillis()
    serviceOrderId = serviceOrder.id
    processUuid = serviceOrder.processUUID
    owner = serviceOrder.assignedTo
    // canceled event
    this.eventType = 4
  }
  serviceOrderRepository.insertProcessEvent(processEvent)
  NotificationHelper.show(context, ServiceOrderNotification(serviceOrder.toServiceOrder(), processEvent.eventType))
}
