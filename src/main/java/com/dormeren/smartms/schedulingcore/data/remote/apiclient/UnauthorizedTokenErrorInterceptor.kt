/*
 * Checks each response from the authorized client and, on HTTP 401, clears the value stored under
 * "token" in the process store. The response is still passed back unchanged, so callers see the
 * 401 too.
 */
package com.dormeren.smartms.schedulingcore.data.remote.apiclient

import app.process.util.ProcessQueryHelper
import com.dormeren.smartms.schedulingcore.logger.Logger
import okhttp3.Interceptor
import okhttp3.Response
import java.net.HttpURLConnection

class UnauthorizedTokenErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Logger.warning(CLASS_NAME, "The used token was expired!")

            val store = ProcessQueryHelper.store
            // Nothing is cleared when the store is null.
            store?.persistString("token", null)
        }

        return response
    }

    companion object {
        private const val CLASS_NAME = "UnauthorizedTokenErrorInterceptor"
    }
}
