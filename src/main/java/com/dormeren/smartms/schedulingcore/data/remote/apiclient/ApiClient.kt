package com.dormeren.smartms.schedulingcore.data.remote.apiclient

import O9.n_2
import O9.o_2
import com.dormeren.smartms.schedulingcore.logger.Logger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import app.process.util.ProcessQueryHelper
import zo.S_2

object ApiClient {
    private const val CLASS_NAME = "ApiClient"

    /**
     * Built once on first use and shared by both service factories.
     */
    private val gson: n_2 by lazy {
        o_2().apply {
            l = 1
        }.a()
    }
    /**
     * Only getApiService uses this client. HEADERS logs request and response lines and headers,
     * but not bodies.
     */
    private val httpClient: OkHttpClient by lazy {
        val logging = HttpLoggingInterceptor { message ->
            Logger.debug(CLASS_NAME, "$message")
        }.apply {
            level(HttpLoggingInterceptor.Level.HEADERS)
        }

        OkHttpClient().newBuilder().addInterceptor(logging).build()
    }

    /**
     * Returns null when the store or server_url is absent, so callers must handle null. A new
     * service is built on every call, so a changed URL applies on the next call.
     */
    fun getApiService(): ApiInterface? {
        val store = ProcessQueryHelper.store
        val baseUrl = store?.fetchString("server_url", null)

        return if (baseUrl == null) {
            Logger.warning(CLASS_NAME, "getApiService: the baseUrl is empty!")
            null
        } else {
            val builder = S_2()
            builder.a(baseUrl)
            builder.b = httpClient
            // EmptyConverterFactory is added first so that it wraps the converter added after it.
            builder.d.add(EmptyConverterFactory())
            builder.d.add(Ao.a_2(gson))
            return builder.b().b() as ApiInterface
        }
    }

    /**
     * Each call builds a new OkHttpClient bound to this token. It has no logging interceptor and
     * no EmptyConverterFactory.
     */
    fun getAuthorizedService(token: String): ApiInterface? {
        val store = ProcessQueryHelper.store
        val baseUrl = store?.fetchString("server_url", null)
        return if (baseUrl == null) {
            Logger.warning("getAuthorizedService", "the baseUrl is empty!")
            null
        } else {
            val builder = S_2()
            builder.a(baseUrl)
            builder.b = generateAuthorizedOkHttpClient(token)
            builder.d.add(Ao.a_2(gson))

            return builder.b().b() as ApiInterface
        }
    }

    private fun generateAuthorizedOkHttpClient(token: String): OkHttpClient {
        val authInterceptor = AuthenticationInterceptor(token)
        val errorInterceptor = UnauthorizedTokenErrorInterceptor()

        // The auth interceptor is added first, so the 401 check runs after it on every request.
        return OkHttpClient().newBuilder()
            .addInterceptor(authInterceptor)
            .addInterceptor(errorInterceptor)
            .build()
    }
}
