/*
 * Runs a suspending Retrofit call and turns its Response into a Resource. A success carries the
 * body, while a non-2xx code or a thrown exception becomes an ERROR Resource with a logged,
 * prefixed message. Subclasses pass the API call as a lambda, so the call runs inside the try.
 */
package com.dormeren.smartms.scheduling.repository.datasource

import com.dormeren.smartms.schedulingcore.logger.Logger
import com.dormeren.smartms.scheduling.repository.Resource
import retrofit2.Response

abstract class BaseDataSource {

    fun <T> toErrorResource(error: String): Resource<T> {

        var message = error
        Logger.error("BaseDataSource", "error : $error")
        message = "Network call has failed for a following reason: $message"
        return Resource(Resource.Status.ERROR, null, message)
    }

    suspend fun getNullableStringResult(block: suspend () -> Response<Any>): Resource<String> {
        try {
            val response = block()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) return Resource(Resource.Status.SUCCESS, body.toString(), null)
                // A successful call with no body still counts as success and yields an empty
                // string rather than an error.
                return Resource(Resource.Status.SUCCESS, "", null)
            }
            return toErrorResource(" ${response.code()} ${response.message()}")

        } catch (e: Exception) {
            return toErrorResource(e.message ?: e.toString())
        }
    }

    suspend fun <T> getResult(block: suspend () -> Response<T>): Resource<T> {
        try {
            val response = block()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) return Resource(Resource.Status.SUCCESS, body, null)
            }

            // Also reached when a successful response has a null body, whereas
            // getNullableStringResult treats that case as success.
            return toErrorResource(" ${response.code()} ${response.message()}")
        } catch (e: Exception) {
            return toErrorResource(e.message ?: e.toString())
        }
    }
}
