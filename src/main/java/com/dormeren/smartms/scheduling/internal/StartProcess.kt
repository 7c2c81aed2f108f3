/*
 * Starts the service order linked to a process by its server id, logging a warning and returning
 * when no order is linked.
 */
package com.dormeren.smartms.scheduling.internal

import com.dormeren.smartms.schedulingcore.logger.Logger
import app.scheduling.work.ServiceOrderRepository

internal suspend fun startProcess(serviceOrderRepository: ServiceOrderRepository, processUUID: String) {
  val serviceOrder = serviceOrderRepository.findByProcessUuid(processUUID) ?: run {
    Logger.warning(
      "SchedulingInterfaceImpl",
      "processStarted: No Service order linked to this process"
    )
    return
  }
  Logger.info("SchedulingInterfaceImpl", "processStarted: Service Order started from content")
  // Unlike completeProcess, this call runs on the caller's dispatcher.
  serviceOrderRepository.startOrder(serviceOrder.serverId)
}
