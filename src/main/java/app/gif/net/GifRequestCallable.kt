/*
 * Runs one GIF API request synchronously when called. It adds the client's random id to the body
 * parameters, then passes the URL, path, response class and headers to the client's request
 * executor. It returns whatever the executor's future yields.
 */
package app.gif.net

import android.net.Uri
import app.gif.config.GifApiConfig
import app.gif.http.GifRequestExecutor
import java.util.concurrent.Callable

/**
 * Encapsulates a GIF API request with automatic header injection.
 */
internal class GifRequestCallable(
    private val client: AlertIntentFactory,
    private val params: HashMap<String, String>?,
    private val serverUrl: Uri,
    private val path: String,
    private val responseClass: Class<*>
) : Callable<Any?> {
    private val method: Int = 1
    override fun call(): Any? {
        val cApp = client
        val bApp = client.randomIdHolder.value as String
        // This writes into the caller's own map, so random_id stays in it afterwards. With null
        // params, no body and no id are sent.
        params?.put("random_id", bApp)
        return (cApp.requestExecutor as GifRequestExecutor).request(
            baseUrl = serverUrl,
            endpoint = path,
            method = method,
            responseType = responseClass,
            body = params,
            headers = GifApiConfig.defaultHeaders.toMutableMap().apply {
                put("User-Agent", "Android ${GifApiConfig.androidVersion} v${GifApiConfig.sdkVersion}")
            },
            null
        ).future.call()
    }
}
