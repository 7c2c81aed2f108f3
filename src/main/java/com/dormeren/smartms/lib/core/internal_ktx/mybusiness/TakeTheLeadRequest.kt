/*
 * Checks whether the user may take the lead on a locally stored process and, if so, sends a
 * "request" message for it and reports the outcome. The checks run in a fixed order: IM sending
 * availability, then the process row, then its position, then its take-off and ownership flags.
 * Each failed check logs and returns a MyBusinessError without sending anything. Only when all
 * checks pass is a message built with a fresh UUID and handed to ProcessManager.request.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import android.text.format.DateUtils
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import device2.NetworkManager
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import sip.SipMessageFactory
import java.util.UUID

internal suspend fun Context.takeTheLeadRequest(processUUID: String): ApiResult<String> {

    // The network check runs first, so no database read happens while IM sending is unavailable;
    // this failure uses error code 3.
    if (!NetworkManager.getInstance().imSendingAvailable()) {
        Logger.w(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "Network unavailable!")
        return ApiResult.Error(MyBusinessError(3, "Network connection unavailable"))
    }

    // The `return` inside `run` exits the whole function, so an unknown processUUID ends with
    // error code 1.
    val process = DatabaseProvider.getDatabase(this).processDao().getProcess(processUUID) ?: run {
        Logger.w(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "process is null")
        return ApiResult.Error(MyBusinessError(1, "Process not found!"))
    }

    val position = process.position
    // A process whose position is below 1 has not been started yet
    if (position < 1) {
        Logger.w(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "Process not started yet!")
        return ApiResult.Error(
            MyBusinessError(
                5,
                "Cannot take the lead on process not started yet"
            )
        )
    }

    // With currentTakeOff equal to 1, the request is refused if this user already owns the process
    // or if another owner has not released the lead (leadReleased 0). Any other leadReleased value
    // lets the request go ahead.
    if (process.currentTakeOff == 1) {
        if (process.ownedByUser == 1) {
            Logger.i(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "User is already the owner of the process")
            return ApiResult.Error(
                MyBusinessError(
                    5,
                    "User is already the owner of the process"
                )
            )
        } else if (process.leadReleased == 0) {
            Logger.w(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "Process is already owned by another user")
            return ApiResult.Error(
                MyBusinessError(5, "The lead was taken by other user")
            )
        }
    }

    val requestMessage = SipMessageFactory.create(this, processUUID, "request", position)
    // Each attempt is given a new random UUID.
    requestMessage.uuid = UUID.randomUUID().toString()

    // The first argument is 10 * 1000 = 10000 ms; a successful response's payload is dropped and
    // replaced by an empty string.
    return when (val clientResponse = ProcessManager.request(10 * DateUtils.SECOND_IN_MILLIS, requestMessage)) {
        is ApiResult.Success<*> -> {
            Logger.i(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "Take the lead request successfully sent")
            ApiResult.Success("")
        }
        is ApiResult.Error<*> -> {
            Logger.w(
                Pair.create("ProcessManager", "takeTheLead"),
                "MY_BUSINESS_PROCESS",
                "Take the lead request error: " + clientResponse.error?.message
            )
            // The client error is passed on unchanged, even when it is null.
            ApiResult.Error(clientResponse.error)
        }
    }
}
