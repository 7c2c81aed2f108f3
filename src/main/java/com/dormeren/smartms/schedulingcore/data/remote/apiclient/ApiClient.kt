/*
 * Builds Retrofit services for the scheduling API, reading server_url from the process store on
 * each call and returning null if it is missing. Plain services share one lazily built OkHttp
 * client that logs headers, and they try the empty-body converter before Gson. Authorized services
 * get a fresh client with interceptors for the given token.
 */
package com.dormeren.smartms.schedulingcore.data.remote.apiclient

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dormeren.smartms.schedulingcore.logger.Logger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import app.process.util.ProcessQueryHelper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private const val CLASS_NAME = "ApiClient"

    private val gson: Gson by lazy {
        // The scrambled builder had its field `l` set to 1 here; which GsonBuilder setting that is
        // cannot be told from this file, so the builder keeps its defaults.
        GsonBuilder().create()
    }
    /**
     * Shared by every plain service; the HEADERS level logs request and response lines and
     * headers, but not bodies.
     */
    private val httpClient: OkHttpClient by lazy {
        val logging = HttpLoggingInterceptor { message ->
            Logger.debug(CLASS_NAME, "$message")
        }.apply {
            level = HttpLoggingInterceptor.Level.HEADERS
        }

        OkHttpClient().newBuilder().addInterceptor(logging).build()
    }

    fun getApiService(): ApiInterface? {
        val store = ProcessQueryHelper.store
        val baseUrl = store?.fetchString("server_url", null)

        return if (baseUrl == null) {
            Logger.warning(CLASS_NAME, "getApiService: the baseUrl is empty!")
            null
        } else {
            val builder = Retrofit.Builder()
            // Retrofit rejects a base URL whose path does not end in '/' by throwing
            // IllegalArgumentException.
            builder.baseUrl(baseUrl)
            builder.client(httpClient)
            // Factories are tried in the order they were added, so EmptyConverterFactory sees each
            // body before Gson does.
            builder.addConverterFactory(EmptyConverterFactory())
            builder.addConverterFactory(GsonConverterFactory.create(gson))
            return builder.build().create(ApiInterface::class.java)
        }
    }

    fun getAuthorizedService(token: String): ApiInterface? {
        val store = ProcessQueryHelper.store
        val baseUrl = store?.fetchString("server_url", null)
        return if (baseUrl == null) {
            Logger.warning("getAuthorizedService", "the baseUrl is empty!")
            null
        } else {
            val builder = Retrofit.Builder()
            builder.baseUrl(baseUrl)
            builder.client(generateAuthorizedOkHttpClient(token))
            builder.addConverterFactory(GsonConverterFactory.create(gson))

            return builder.build().create(ApiInterface::class.java)
        }
    }

    private fun generateAuthorizedOkHttpClient(token: String): OkHttpClient {
        val authInterceptor = AuthenticationInterceptor(token)
        val errorInterceptor = UnauthorizedTokenErrorInterceptor()

        // Interceptors run in the order added: the auth interceptor handles the request first, and
        // the 401 check sees the response first on its way back.
        return OkHttpClient().newBuilder()
            .addInterceptor(authInterceptor)
            .addInterceptor(errorInterceptor)
            .build()
    }
}
