/*
 * Confirms a process submission with a toast once a service order is found for it; the order
 * itself is not changed, and without one only a warning is logged.
 */
package com.dormeren.smartms.scheduling.internal

import android.content.Context
import android.widget.Toast
import com.dormeren.smartms.schedulingcore.logger.Logger
import app.scheduling.work.ServiceOrderRepository
import com.dormeren.smartms.R

internal suspend fun submitProcess(
  serviceOrderRepository: ServiceOrderRepository,
  processUUID: String,
  context: Context
) {
  // The lookup result is discarded and serves only as an existence check.
  serviceOrderRepository.findByProcessUuid(processUUID) ?: run {
    Logger.warning(
      "SchedulingInterfaceImpl",
      "submitProcess: No Service order linked to this process "
    )
    return
  }
  Logger.info("SchedulingInterfaceImpl", "submitProcess: Service Order submitted from content")
  Toast.makeText(context, R.string.service_order_action_submit_success, Toast.LENGTH_SHORT).show()
}
