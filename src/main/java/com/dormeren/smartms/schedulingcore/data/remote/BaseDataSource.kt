/*
 * Turns suspend calls that return Retrofit Responses into ActionResults. A success carries the
 * body, and any failure becomes ERROR with a prefixed message after a warning is logged.
 * Exceptions thrown by the call are caught and become ERROR as well.
 */
package com.dormeren.smartms.schedulingcore.data.remote

import com.dormeren.smartms.schedulingcore.logger.Logger
import app.scheduling.work.ActionResult
import app.scheduling.work.ResultStatus
import retrofit2.Response

abstract class BaseDataSource {

    private fun <T> error(message: String): ActionResult<T> {
        Logger.warning("BaseDataSource", "error : $message")
        return ActionResult(ResultStatus.ERROR,
            null,
            "Network call has failed for a following reason: $message"
        )
    }

    suspend fun <T> getResult(call: suspend () -> Response<T>): ActionResult<T> {
        try {
            val response = call()

            // A successful status with a null body, such as 204, still falls through to the error
            // path. A 404 gives "…reason:  404 Not Found", with two spaces because of the leading
            // space.
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) return ActionResult(ResultStatus.SUCCESS, body, null)
            }

            return error(
                " ${response.code()} ${response.message()}"
            )
        } catch (e: Exception) {
            return error(e.message ?: e.toString())
        }
    }

    suspend fun getNullableStringResult(call: suspend () -> Response<*>): ActionResult<String> {
        try {
            val response = call()

            if (response.isSuccessful) {
                val body = response.body()
                // Here any successful status counts as SUCCESS. A null body becomes "", and
                // otherwise the body's toString() is returned.
                return ActionResult(ResultStatus.SUCCESS, if (body != null) body.toString() else "", null)
            }

            return error(
                " ${response.code()} ${response.message()}"
            )
        } catch (e: Exception) {
            return error(e.message ?: e.toString())
        }
    }
}
