package app.network

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The builder of the HTTP client layer's clients, set as Configuration.clientBuilder when the SDK
 * starts; kind is the client kind the SDK asks for (14 there).
 */
class DefaultClientBuilder(@JvmField val kind: Int) {

    fun build(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
}
