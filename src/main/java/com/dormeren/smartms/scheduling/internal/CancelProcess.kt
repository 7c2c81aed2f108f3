/*
 * Cancels the service order linked to a process by upserting it with the flag false and confirming
 * with a toast; if no order is linked, it logs a warning and returns early.
 */
package com.dormeren.smartms.scheduling.internal

import android.content.Context
import android.widget.Toast
import com.dormeren.smartms.schedulingcore.logger.Logger
import app.scheduling.work.ServiceOrderRepository
import com.dormeren.smartms.R

internal suspend fun cancelProcess(
  serviceOrderRepository: ServiceOrderRepository,
  processUUID: String,
  context: Context
) {
  // Only the lookup is moved to the IO dispatcher; the upsert and the toast run on the caller's
  // context.
  val serviceOrder = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { serviceOrderRepository.findByProcessUuid(processUUID) }
    ?: run {
      Logger.warning(
        "SchedulingInterfaceImpl",
        "cancelProcess: No Service order linked to this process"
      )
      return
    }
  Logger.info(
    "SchedulingInterfaceImpl",
    "cancelProcess: The service order and the process are canceled"
  )
  serviceOrderRepository.upsertServiceOrder(serviceOrder, false)

  Toast.makeText(context, R.string.service_order_action_cancel_success, Toast.LENGTH_SHORT).show()
}
