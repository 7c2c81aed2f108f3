package com.dormeren.smartms.scheduling.internal

import android.content.Context
import android.widget.Toast
import com.dormeren.smartms.scheduling.logger.Logger
import com.dormeren.smartms.scheduling.repository.ServiceOrderRepository
import pi.StringIds

/**
 * owned false cancels the order as rejected; owned true marks it accepted. Nothing happens when no
 * order is linked to processUUID.
 */
internal suspend fun handleOwnerChangeSuccess(
  serviceOrderRepository: ServiceOrderRepository,
  processUUID: String,
  owned: Boolean,
  context: Context
) {
  val serviceOrder = serviceOrderRepository.getServiceOrderByProcessUUID(processUUID) ?: run {
    Logger.a(
      "SchedulingInterfaceImpl",
      "ownerChangeSuccess: No Service order linked to this process"
    )
    return
  }
  if (!owned) {
    Logger.c("SchedulingInterfaceImpl", "ownerChangeSuccess: Delete service order as it was rejected")
    // No toast on this branch, only on acceptance.
    serviceOrderRepository.cancelServiceOrder(serviceOrder, true)
  } else {
    Logger.c("SchedulingInterfaceImpl", "ownerChangeSuccess: Service order accepted from content")
    serviceOrderRepository.updateServiceOrderAccepted(serviceOrder.id)
    Toast.makeText(context, StringIds.service_order_action_accept_success, Toast.LENGTH_SHORT)
      .show()
  }
}
