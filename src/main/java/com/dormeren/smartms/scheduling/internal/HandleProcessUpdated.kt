/*
 * Brings the local service order of a process in line with the server copy. The remote order is
 * inserted when it is new and updated otherwise, and then a process event is recorded from it and
 * a notification is shown. When the server has no order, the local one is upserted with the flag
 * true and nothing more happens.
 */
package com.dormeren.smartms.scheduling.internal

import android.content.Context
import app.scheduling.mapper.toServiceOrder
import app.scheduling.work.ServiceOrderRepository
import com.dormeren.smartms.scheduling.ui.notification.ServiceOrderNotification
import si.ProcessEvent
import yi.NotificationHelper

internal suspend fun handleProcessUpdated(
  serviceOrderRepository: ServiceOrderRepository,
  processUUID: String,
  context: Context
) {
  val oldServiceOrder = serviceOrderRepository.findByProcessUuid(processUUID)
  val remoteServiceOrder =
    serviceOrderRepository.getRemoteServiceOrderByProcessUUID(context, processUUID)
  // updated event, unless a new pending or unconfirmed order turns it into a created one
  var eventType = 2
  // If neither copy exists, the function returns without touching storage.
  if (remoteServiceOrder == null) {
    oldServiceOrder?.let {
      serviceOrderRepository.upsertServiceOrder(it, true)
    }
    return
  }
  if (oldServiceOrder == null) {
    serviceOrderRepository.insertServiceOrder(context, remoteServiceOrder)
    // Only new local orders can become created events: remote status "Pending" with no local row
    // gives 1, while an existing row keeps 2 whatever its status.
    if ("Pending" == remoteServiceOrder.status || "Unconfirmed" == remoteServiceOrder.status) {
      eventType = 1
    }
  } else {
    // Carries the local row id onto the remote copy, so the update replaces the stored order.
    remoteServiceOrder.id = oldServiceOrder.id
    serviceOrderRepository.updateServiceOrder(context, remoteServiceOrder)
  }
  val processEvent = ProcessEvent().apply {
    timestamp = System.currentTimeMillis()
    serviceOrderId = remoteServiceOrder.id
    processUuid = remoteServiceOrder.processUUID
    owner = remoteServiceOrder.assignedTo
    this.eventType = eventType
  }
  serviceOrderRepository.insertProcessEvent(processEvent)
  NotificationHelper.show(
    context,
    ServiceOrderNotification(remoteServiceOrder.toServiceOrder(), processEvent.eventType)
  )
}
