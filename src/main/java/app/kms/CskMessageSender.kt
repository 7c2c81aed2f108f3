package app.kms

import android.content.Context
import android.util.Pair
import app.async.tasks.DownloadUrlSource
import app.di.PreferenceStore
import app.download.HttpRequestWrapper
import app.download.HttpResult
import app.giphy.util.ContactsUpdater
import app.json.JsonSerializer
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONObject

/**
 * Uploads the CSK identity message to the server once the CSK is established (KmsManager.handleCSK;
 * log tag "SendCskDataRequest"). On HTTP 200 the "CskSynced" preference is set, so the upload is not
 * repeated. This is kind 7 of the app.mybusiness.process.ProcessCoroutine merge, as a function of
 * its own, so the KMS start-up path does not need the process roles of that class.
 */
object CskMessageSender {

    @JvmStatic
    fun sendCskIMessage(context: Context, cskIMessage: String?) {
        if (cskIMessage != null) {
            var httpResult: HttpResult? = HttpResult()

            try {
                Logger.d(Pair.create("SendCskDataRequest", "execute"), "NETWORK|HTTP", "executeHttpRequest")
                val bodyJsonObject = JSONObject()
                bodyJsonObject.put("Csk", cskIMessage)
                Logger.d(
                    Pair.create("SendCskDataRequest", "execute"), "NETWORK|HTTP",
                    "SendCskDataRequest : bodyJsonObject created"
                )

                // If no base URL is available, url is null and is still handed on to the
                // request.
                val url = ContactsUpdater.getBaseUrl()?.append("/send_csk")?.toString()
                httpResult = HttpRequestWrapper(1).performRequest(
                    "POST", null, bodyJsonObject.toString(), true,
                    DownloadUrlSource(url, 6)
                )
                val responseString = httpResult?.data?.toString()

                Logger.d(
                    Pair.create("SendCskDataRequest", "execute"), "NETWORK|HTTP",
                    "http request executed httpResult: " + httpResult
                )
                Logger.d(
                    Pair.create("SendCskDataRequest", "execute"), "NETWORK|HTTP",
                    "http request executed result: " + responseString
                )
                // An empty or missing response body leaves responseType as the request set
                // it. A body with an "error" key sets 19, and any other body sets 17.
                if (responseString != null && responseString.length > 0) {
                    val responseMap = JsonSerializer().fromJson(responseString, Map::class.java) as Map<*, *>

                    if (responseMap.containsKey("error")) {
                        httpResult?.responseType = 19
                    } else {
                        httpResult?.responseType = 17
                    }
                }
                // A null result from the request is swapped for a result marked 19, so the
                // check below never hits a null value.
                if (httpResult == null) {
                    httpResult = HttpResult()
                    httpResult.responseType = 19
                }
            } catch (e: Exception) {
                Logger.e(Pair.create("SendCskDataRequest", "execute"), e, "NETWORK|HTTP", "Error")
                if (httpResult == null) {
                    httpResult = HttpResult()
                }
                // Any exception, including a JSON parse failure on the response, marks the
                // result 19 and keeps whatever result already existed.
                httpResult.responseType = 19
            }
            // Success depends only on HTTP status 200, not on the responseType set above.
            // So a 200 response that carries an "error" key still records the CSK as
            // synced.
            if (httpResult!!.responseCode == 200) {
                PreferenceStore.getPreferences(context).putBoolean("CskSynced", true)
                Logger.d(
                    Pair("KmsManager", "sendCSKIMessage"), "KMS",
                    "CSK IMessage successfully uploaded to server"
                )
            }
        } else {
            Logger.w(Pair("KmsManager", "sendCSKIMessage"), "KMS", "CSK IMessage is null")
        }
    }
}
