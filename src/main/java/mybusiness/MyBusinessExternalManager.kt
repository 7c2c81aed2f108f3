/*
 * Coordinates widget requests to external systems, each of which needs a one-use token obtained on
 * the executor through GetOneUseTokenTask. Requests wait in pendingRequests and tokens sit in
 * tokens, both keyed by widget UUID and shared with the token callbacks, which receive this
 * manager. requestExternalDBData validates and registers a request. dispatchRequest then either
 * fetches a token or, once one is stored, runs the selection or direct flow and posts caller
 * callbacks to the main looper. releaseToken deletes a widget's token on the server, sendEvent
 * lazily starts a worker thread and handler under LOCK, and releaseWorker tears them down.
 */
package mybusiness

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Pair
import app.data.entity.AsyncHttpRequestEntity
import app.download.DownloadTask
import app.download.HttpRequestWrapper
import app.download.HttpResult
import app.download.TaskRunner
import app.core.adapter.DelegateHolder
import app.mybusiness.GetOneUseTokenTask
import app.task.AppTaskRunnable
import app.timer.ExecutorHolder
import app.media.StringUtil
import app.webchat.RemoteDataSyncTask
import app.player.handlers.ServiceMessageHandler
import app.download.UrlProvider
import downloads.MyRulesDownloadManager
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemCallback
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemParams
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessExternalDBCallback
import com.dormeren.smartms.lib.core.data.provider.AsyncHttpRequestProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import device2.NetworkComponent
import device2.NetworkManager
import net.gotev.uploadservice.NameValue
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentSkipListMap

object MyBusinessExternalManager {
    // region properties
    val LOCK = Any()
    var workerThread: HandlerThread? = null
    var handler: ServiceMessageHandler? = null
    var mainHandler: Handler? = null
    /**
     * Pending requests keyed by widget UUID, so a new request for the same widget replaces the old
     * one. Being a ConcurrentSkipListMap, it throws NullPointerException on null keys.
     */
    val pendingRequests = ConcurrentSkipListMap<String, ExternalSystemRequest>()
    /**
     * Maps widget UUID to token. A blank or missing entry makes dispatchRequest fetch a new token,
     * and releaseToken removes the entry before calling the server.
     */
    @JvmField
    val tokens = ConcurrentSkipListMap<String, String>()


    /**
     *
     * Method to download file from external system
     */
    @JvmStatic
    fun downloadFile(fileRequestNullable: Any?) {
        // A null argument is ignored. Any other value must be a TokenRequest, or the cast throws
        // ClassCastException.
        if (fileRequestNullable == null) return
        val fileRequest = fileRequestNullable as TokenRequest
        val urlString = fileRequest.name
        // A URL containing the literal KEYWORD_FQDN selects HttpRequestWrapper(1) and marks the
        // DownloadTask as external. Any other URL uses HttpRequestWrapper(0).
        val isExternal = urlString.contains("KEYWORD_FQDN")
        val taskRunner: TaskRunner = if (isExternal) {
            HttpRequestWrapper(1)
        } else {
            HttpRequestWrapper(0)
        }

        val pair = taskRunner.run(
            DownloadTask(
                isExternal, taskRunner, DelegateHolder(urlString, 8),
                fileRequest.token
            )
        ) as Pair<*, *>?
        val callback = fileRequest.callback
        // A null pair is reported with the same error as a non-17 result, but only when both the
        // request callback and its inner callback exist.
        if (pair == null) {
            if (callback != null) {
                Logger.w(
                    Pair.create(
                        "ProcessManager",
                        "downloadFileFromExternalSystem"
                    ), "MY_BUSINESS", "onFail"
                )
                val error = callback.callback
                if (error != null) {
                    BusinessErrorReporter.reportError(3, "External file not found", error)
                }
            }
            return
        }
        // Only a result of type 17 calls onSuccess. Every other type goes to BusinessErrorReporter
        // with code 3 and the message "External file not found".
        if ((pair.first as HttpResult).type == 17) {

            if (callback != null) {
                Logger.d(
                    Pair.create(
                        "ProcessManager",
                        "downloadFileFromExternalSystem"
                    ), "MY_BUSINESS", "onSuccess"
                )
                callback.callback?.onSuccess()
            }
        } else {
            if (callback != null) {
                Logger.w(
                    Pair.create(
                        "ProcessManager",
                        "downloadFileFromExternalSystem"
                    ), "MY_BUSINESS", "onFail"
                )
                callback.callback?.let { BusinessErrorReporter.reportError(3, "External file not found", it) }
            }
        }
    }

    /**
     * Send event to External System After Done any action
     */
    fun sendEvent(eventType: Int, obj: Any?) {
        // Runs under LOCK so that a concurrent releaseWorker cannot null the handler between the
        // check and sendMessage.
        synchronized(LOCK) {
            if (workerThread == null) {
                workerThread = HandlerThread("MBExternalManager").apply { start() }
            }
            var hd = handler
            if (hd == null) {
                hd = ServiceMessageHandler(this)
                handler = hd
            }

            // The what field carries the event type and obj carries the payload, as in
            // sendEvent(1002, widgetUUID) from dispatchRequest.
            val msg = Message.obtain()
            msg.what = eventType
            msg.obj = obj
            val result: Boolean = hd!!.sendMessage(msg)
            Logger.d(
                Pair.create("MBExternalManager", "sendEvent"),
                "MY_BUSINESS_PROCESS",
                "End processing send event $eventType via ExternalTaskHandler => result = $result"
            )
        }
    }

    /**
     * release token allocated to widgetUUID uid
     *
     * @param widgetUUIDNullable
     */
    fun releaseToken(widgetUUIDNullable: Any?) {
        // With no widget UUID nothing is released, but the worker is still stopped when no
        // requests are pending.
        if (widgetUUIDNullable == null) {
            if (pendingRequests.isEmpty()) {
                releaseWorker()
            }
            return
        }
        val widgetUUID = widgetUUIDNullable as String
        Logger.d(
            Pair.create(
                "MBExternalManager",
                "releaseToken"
            ),
            "MY_BUSINESS",
            "widgetUUID = $widgetUUID"
        )
        // Removing the token first means the local copy is gone even if the DELETE below fails.
        val token = tokens.remove(widgetUUID)
        // With no stored token it returns without calling the server and without removing the
        // pending request.
        if (StringUtil.isBlank(token)) {
            if (pendingRequests.isEmpty()) {
                releaseWorker()
            }
            return
        }
        val hs = ArrayList<NameValue>()
        hs.add(NameValue("Token", token))
        // The token is sent in a Token header of the DELETE request, and only a result of type 17
        // is logged as released.
        val result = HttpRequestWrapper(1).performRequest("DELETE", hs, null, true, MyRulesDownloadManager())
        if (result != null && result.type == 17) {
            Logger.d(
                Pair.create(
                    "MBExternalManager",
                    "releaseToken"
                ),
                "MY_BUSINESS",
                "token successfully released for WidgetUUID : $widgetUUID"
            )
        } else {
            Logger.w(
                Pair.create(
                    "MBExternalManager",
                    "releaseToken"
                ),
                "MY_BUSINESS",
                "An error occurred when trying to release the token for WidgetUUID : $widgetUUID"
            )
        }
        // The pending request is dropped whatever the DELETE outcome, and the worker stops once
        // the map is empty.
        pendingRequests.remove(widgetUUID)
        if (pendingRequests.isEmpty()) {
            releaseWorker()
        }
    }

    /**
     * removeCallbacksAndMessages(null) clears every queued message, so posted but unhandled events
     * are dropped. The next sendEvent creates a new thread and handler.
     */
    fun releaseWorker() {
        synchronized(LOCK) {
            if (workerThread != null) {
                workerThread!!.quit()
                workerThread = null
            }

            if (handler != null) {
                handler!!.removeCallbacksAndMessages(null)
                handler = null
            }
        }
    }

    /**
     * Request new token then execute request
     *
     * @param widgetUUID
     */
    fun dispatchRequest(widgetUUID: String?) {
        // widgetUUID must be non-null, because ConcurrentSkipListMap.get throws on a null key. A
        // widget with no pending request does nothing.
        val request = pendingRequests[widgetUUID]
        val token = tokens[widgetUUID]
        if (request != null) {
            if (StringUtil.isBlank(token)) {
                Logger.i(
                    Pair.create(
                        "MBExternalManager",
                        "requestExternalDBData"
                    ),
                    "MY_BUSINESS",
                    "Token is empty, Request new token"
                )
                // With no token yet, the token is fetched on the executor, and
                // ExternalTokenCallback receives this manager, the widget UUID and the request.
                val tokenRequestCallback = ExternalTokenCallback(this, widgetUUID, request)

                ExecutorHolder.instance.execute(
                    GetOneUseTokenTask(request, tokenRequestCallback)
                )
            } else {
                val params: STWExternalSystemParams = request.params
                val mode: String = params.getMode()
                // The mode comparison is case-sensitive. Selection posts an AppTaskRunnable,
                // direct performs the POST below, and any other mode does nothing.
                if (!mode.equals("selection")) {
                    if (mode.equals("direct")) {
                        // Uses the phone's international number with every plus sign removed; for
                        // example, +15550100 becomes 15550100.
                        val msisdn = PhoneDataProvider.getInstance()
                            .getOrCreateCurrentPhone(SdkEnvironment.sdkState.context)
                            .getInternationalNumber().replace("+", "")
                        val inputs = params.getInputs()
                        val requestWidgetUUID = params.getWidgetUUID()
                        val requestMode = params.getMode()
                        val url = params.getUrl()
                        val templateUUID = params.getTemplateUUID()
                        var inputsJson: JSONObject? = null
                        try {
                            inputsJson = JSONObject(inputs)
                        } catch (e: JSONException) {
                            // invalid inputs: the request is not sent
                        }
                        // Invalid JSON inputs skip the send; the error callback fires and event
                        // 1002 is posted.
                        if (inputsJson != null) {
                            // The token is read again using the params' widget UUID, not the
                            // method's widgetUUID argument.
                            val requestToken = tokens[requestWidgetUUID]
                            val headers = ArrayList<NameValue>()
                            // On Android, JSONObject.put with a null value removes the key, so a
                            // missing token leaves no token field in the body.
                            val body = JSONObject()
                            try {
                                body.put("mode", requestMode)
                                body.put("msisdn", msisdn)
                                body.put("token", requestToken)
                                body.put("inputs", inputsJson)
                                body.put("templateid", templateUUID)
                            } catch (e: JSONException) {
                                // keep the fields already set
                            }
                            // The header carries the byte size of the body.
                            headers.add(NameValue("Content-Length", body.toString().toByteArray(Charsets.UTF_8).size.toString()))
                            // Sent with HttpRequestWrapper(0) to the params URL through a
                            // UrlProvider lambda. The body string is rebuilt here and matches the
                            // one measured for Content-Length.
                            val result = HttpRequestWrapper(0).performRequest(
                                "POST", headers, body.toString(), false, UrlProvider { url }
                            )
                            // Only a DB callback is notified; a null callback is skipped.
                            val dbCallback = request.callback as? STWMyBusinessExternalDBCallback<MyBusinessError>
                            if (dbCallback == null) {
                                // no callback to notify
                            } else if (result != null && result.type == 17) {
                                // The success data is cast to String and handed to
                                // ExternalDataSuccessTask together with the token.
                                val response = result.data as String
                                val successTask = ExternalDataSuccessTask(response, dbCallback, requestToken)
                                // mainHandler is created lazily on the main looper without LOCK,
                                // so both outcome tasks run on the main thread.
                                if (mainHandler == null) {
                                    mainHandler = Handler(Looper.getMainLooper())
                                }
                                mainHandler!!.post(successTask)
                            } else {
                                val errorTask = ExternalDataErrorTask(dbCallback)
                                if (mainHandler == null) {
                                    mainHandler = Handler(Looper.getMainLooper())
                                }
                                mainHandler!!.post(errorTask)
                            }
                            // The event is posted after either outcome, and also when there is no
                            // callback to notify.
                            sendEvent(1002, requestWidgetUUID)
                        } else {
                            val dbCallback = request.callback as? STWMyBusinessExternalDBCallback<MyBusinessError>
                            if (dbCallback != null) {
                                if (mainHandler == null) {
                                    mainHandler = Handler(Looper.getMainLooper())
                                }
                                mainHandler!!.post(ExternalDataErrorTask(dbCallback))
                            }
                            sendEvent(1002, requestWidgetUUID)
                        }
                    }
                } else {
                    // Selection mode makes no HTTP call here. It posts an AppTaskRunnable carrying
                    // the request, token, code 10 and params to the main thread.
                    val taskRunnable = AppTaskRunnable(request, token, 10, params)

                    if (mainHandler == null) {
                        mainHandler = Handler(Looper.getMainLooper())
                    }
                    mainHandler!!.post(taskRunnable)
                }
            }
        }
    }


    /**
     *
     * Allocate a new token
     *
     *
     * request external Data to get data summoning an external DB
     *
     * @param params
     */
    fun requestExternalDBData(
        processUUID: String, templateUUID: String, params: STWExternalSystemParams,
        callback: STWMyBusinessExternalDBCallback<MyBusinessError>?,
    ) {

        // Mutates the caller's params before validation, so the template UUID is set even when the
        // request is rejected.
        params.templateUUID = templateUUID
        val widgetUUID = params.getWidgetUUID()
        val url = params.getUrl()
        val mode = params.getMode()
        Logger.d(
            Pair.create(
                "MBExternalManager",
                "com.dormeren.smartms.lib.core.service.mybusiness.externaldb.requestDBExternalData"
            ),
            "MY_BUSINESS_PROCESS", "request external DB: processUUID = $processUUID, widgetUUID = $widgetUUID, mode = $mode"
        )
        // Validation failures report error code 1 and return before any request is registered or
        // any token is requested.
        if (StringUtil.isBlank(url)) {
            Logger.w(
                Pair.create(
                    "MBExternalManager",
                    "com.dormeren.smartms.lib.core.service.mybusiness.externaldb.requestDBExternalData"
                ),
                "MY_BUSINESS_PROCESS", "URl is empty!"
            )
            if (callback != null) {
                callback.onError(MyBusinessError(1, "URL is null"))
            }
            return
        }
        // Only the exact strings direct and selection pass; for example, Direct or a blank mode is
        // rejected.
        if (StringUtil.isBlank(mode) || !"direct".equals(mode) && !"selection".equals(mode)) {
            Logger.w(
                Pair.create(
                    "MBExternalManager",
                    "com.dormeren.smartms.lib.core.service.mybusiness.externaldb.requestDBExternalData"
                ),
                "MY_BUSINESS_PROCESS", "Unknown mode!"
            )
            callback?.onError(MyBusinessError(1, "Unknown mode!"))
            return
        }
        Logger.i(
            Pair.create(
                "MBExternalManager",
                "com.dormeren.smartms.lib.core.service.mybusiness.externaldb.requestDBExternalData"
            ),
            "MY_BUSINESS_PROCESS", "Try to allocate token"
        )
        val request = ExternalSystemRequest(processUUID, params, callback)
        // Registering replaces any earlier pending request for the same widget. dispatchRequest
        // and releaseToken look it up by this key.
        pendingRequests[widgetUUID] = request
        // TokenCallback receives this manager, the widget UUID and the caller's callback, which
        // may be null.
        val tokenRequestCallback = TokenCallback(this, widgetUUID, callback)
        ExecutorHolder.instance.execute(
            GetOneUseTokenTask(
                request,
                tokenRequestCallback
            )
        )
    }


    @JvmStatic
    fun enqueueRequest(context: Context, headers: Map<*, *>) {
        // Only delegates to a new RemoteDataSyncTask built with the same context and headers.
        RemoteDataSyncTask(context, headers).syncData(context)
    }

    fun notifyExternalSystem(systemId: String, params: STWExternalSystemParams, callback: STWExternalSystemCallback<MyBusinessError>?) {
        // A stop event maps to type 2. Any other event, including null, maps to type 1.
        val type = if ("stop".equals(params.getEvent())) 2 else 1
        val httpRequest: AsyncHttpRequestEntity = AsyncHttpRequestEntity(
            null,
            systemId,
            type,
            params.getUrl(),
            "",
            params.toJson().toString(),
            System.currentTimeMillis()
        )
        val provider: AsyncHttpRequestProvider = AsyncHttpRequestProvider.getInstance(SdkEnvironment.sdkState.context)
        // The request is stored before the network check, so it is kept even when sending is
        // unavailable.
        provider.addRequestIfNotExist(httpRequest)


        // While offline, the method only registers the MyBusinessManager network receiver and
        // returns without requesting a token.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(
                Pair.create(
                    "MBExternalManager",
                    "notifyExternalSystem"
                ),
                "MY_BUSINESS", "listen to network until become available then start retry notify External system"
            )
            NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.MyBusinessManager)
            return
        }
        // When online, a token is requested at once, and TokenRequestCallback receives the
        // request, systemId, type and callback.
        val request = ExternalSystemRequest(systemId, params, callback)
        val tokenRequestCallback =
            TokenRequestCallback(this, request, systemId, type, callback)

        ExecutorHolder.instance.execute(
            GetOneUseTokenTask(
                request,
                tokenRequestCallback
            )
        )
    }

}
