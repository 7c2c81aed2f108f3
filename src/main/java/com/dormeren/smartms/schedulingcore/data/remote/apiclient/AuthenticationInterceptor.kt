package com.dormeren.smartms.schedulingcore.data.remote.apiclient

import okhttp3.Interceptor
import okhttp3.Response

/** Sends the scheduling token with every request, as a bearer Authorization header. */
class AuthenticationInterceptor(private val token: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Authorization", "Bearer $token")
            .build()
        return chain.proceed(request)
    }
}
