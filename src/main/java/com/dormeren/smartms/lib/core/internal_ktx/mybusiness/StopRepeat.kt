/*
 * Asks the server to stop a process from repeating. Only when that request succeeds does it set
 * repeatStatus to 1 on the stored process and return Success with an empty string. An empty UUID
 * or a process missing from the database returns code 1 without sending anything. A failed request
 * returns its own error and leaves the row unchanged.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import app.data.entity.ProcessEntity
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import java.util.UUID
import database.DatabaseProvider
import qf.ProcessEventFactory

internal suspend fun stopRepeat(processUUID: String, context: Context): ApiResult<String> {
  if (processUUID.isEmpty()) {
    Logger.w(Pair.create("ProcessManager", "cancelRepeat"), "MY_BUSINESS_PROCESS", "processUUID is empty")
    return ApiResult.Error(MyBusinessError(
      1, "processUUID is empty"))
  }

  val processDao = DatabaseProvider.getDatabase(context)
    .processDao()

  val processEntity: ProcessEntity = processDao.getProcess(processUUID)
    ?: run {
      Logger.w(Pair.create("ProcessManager", "cancelRepeat"), "MY_BUSINESS_PROCESS",
        "Process is null")

      return ApiResult.Error(MyBusinessError(1, "Process not found!"))
    }

  // Each call makes a new random request id, so retries go out as separate requests.
  val requestId = UUID.randomUUID().toString()
  val processEvent = ProcessEventFactory.create(context, requestId, processUUID)

  val apiResult = ProcessManager.request(10000L, processEvent)
  return if (apiResult is ApiResult.Success) {
    Logger.i(Pair.create("ProcessManager", "stopRepeat"), "MY_BUSINESS_PROCESS",
      "Stop repeat process request successfully sent")
    processEntity.repeatStatus = 1
    DatabaseProvider.getDatabase(context)
      .processDao()
      .updateProcess(processEntity)

    ApiResult.Success("")
  } else {
    // Any result that is not Success is taken to be Error; its error may be null, hence the safe
    // call in the log.
    val apiError = (apiResult as ApiResult.Error).error
    Logger.w(Pair.create("ProcessManager", "stopRepeat"), "MY_BUSINESS_PROCESS",
      "An error occurred while sending stop repeat process request!: ${apiError?.message}")
    ApiResult.Error(apiError)
  }
}
