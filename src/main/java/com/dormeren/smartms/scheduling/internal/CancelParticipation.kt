/*
 * Looks up the service order for a process UUID, upserts it with the flag true, has the optional
 * process deleter remove the process and shows a toast; with no matching order it only logs a
 * warning and returns.
 */
package com.dormeren.smartms.scheduling.internal

import android.content.Context
import android.widget.Toast
import com.dormeren.smartms.schedulingcore.logger.Logger
import app.scheduling.work.ServiceOrderRepository
import com.dormeren.smartms.R
import utils.EmergencyCallUtils

internal suspend fun cancelParticipation(
  serviceOrderRepository: ServiceOrderRepository,
  processUUID: String,
  context: Context
) {
  val serviceOrder = serviceOrderRepository.findByProcessUuid(processUUID)
    ?: run {
      Logger.warning(
        "SchedulingInterfaceImpl",
        "cancelParticipation: No Service order linked to this process"
      )
      return
    }
  Logger.info(
    "SchedulingInterfaceImpl",
    "cancelParticipation: Participation in Service Order canceled"
  )
  serviceOrderRepository.upsertServiceOrder(serviceOrder, true)
  // When no deleter is set, the safe call skips deletion, while the upsert before it and the toast
  // after it still happen.
  EmergencyCallUtils.processDeleter?.deleteProcess(context, processUUID)
  Toast.makeText(
    context,
    R.string.service_order_action_cancel_participation,
    Toast.LENGTH_SHORT
  ).show()
}
