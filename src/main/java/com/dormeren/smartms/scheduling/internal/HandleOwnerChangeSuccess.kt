/*
 * Reacts to an ownership change for a process's service order: when owned is false the order is
 * upserted with the flag true, and when it is true the order is accepted by server id and a toast
 * is shown. A missing order only logs a warning.
 */
package com.dormeren.smartms.scheduling.internal

import android.content.Context
import android.widget.Toast
import com.dormeren.smartms.schedulingcore.logger.Logger
import app.scheduling.work.ServiceOrderRepository
import com.dormeren.smartms.R

internal suspend fun handleOwnerChangeSuccess(
  serviceOrderRepository: ServiceOrderRepository,
  processUUID: String,
  owned: Boolean,
  context: Context
) {
  val serviceOrder = serviceOrderRepository.findByProcessUuid(processUUID) ?: run {
    Logger.warning(
      "SchedulingInterfaceImpl",
      "ownerChangeSuccess: No Service order linked to this process"
    )
    return
  }
  // Only the accepted branch shows a toast; the other path ends silently after the upsert.
  if (!owned) {
    Logger.info("SchedulingInterfaceImpl", "ownerChangeSuccess: Delete service order as it was rejected")
    serviceOrderRepository.upsertServiceOrder(serviceOrder, true)
  } else {
    Logger.info("SchedulingInterfaceImpl", "ownerChangeSuccess: Service order accepted from content")
    serviceOrderRepository.acceptOrder(serviceOrder.serverId)
    Toast.makeText(context, R.string.service_order_action_accept_success, Toast.LENGTH_SHORT)
      .show()
  }
}
