/*
 * Finishes the service order linked to a process through its server id; with no linked order it
 * only logs a warning.
 */
package com.dormeren.smartms.scheduling.internal

import com.dormeren.smartms.schedulingcore.logger.Logger
import app.scheduling.work.ServiceOrderRepository

internal suspend fun stopProcess(serviceOrderRepository: ServiceOrderRepository, processUUID: String) {
  val serviceOrder = serviceOrderRepository.findByProcessUuid(processUUID) ?: run {
    Logger.warning(
      "SchedulingInterfaceImpl",
      "processStopped: No Service order linked to this process "
    )
    return
  }
  Logger.info("SchedulingInterfaceImpl", "processStopped: Service Order stopped from content")
  // Stopping maps to finishOrder, a separate call from the completeOrder used by completeProcess.
  serviceOrderRepository.finishOrder(serviceOrder.serverId)
}
