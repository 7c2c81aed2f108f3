/*
 * Marks the service order of a process as complete by its server id and confirms with a toast,
 * logging a warning and doing nothing else when no order matches.
 */
package com.dormeren.smartms.scheduling.internal

import android.content.Context
import android.widget.Toast
import com.dormeren.smartms.schedulingcore.logger.Logger
import app.scheduling.work.ServiceOrderRepository
import com.dormeren.smartms.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun completeProcess(
  serviceOrderRepository: ServiceOrderRepository,
  processUUID: String,
  context: Context
) {
  val serviceOrder = withContext(Dispatchers.IO) { serviceOrderRepository.findByProcessUuid(processUUID) } ?: run {
    Logger.warning(
      "SchedulingInterfaceImpl",
      "processCompleted: No Service order linked to this process "
    )
    return
  }
  Logger.info("SchedulingInterfaceImpl", "processCompleted: Service Order completed from content")
  // Completion uses the server id, not the local row id, and runs on IO like the lookup; the toast
  // waits until it returns.
  withContext(Dispatchers.IO) { serviceOrderRepository.completeOrder(serviceOrder.serverId) }
  Toast.makeText(context, R.string.service_order_action_complete_success, Toast.LENGTH_SHORT)
    .show()
}
