/*
 * Turns one incoming SIP request into a header map and a body map, passes both to the task's
 * doLogic, and reports the outcome through a Handler. The run method takes fixed steps: header
 * names are lowercased into one map, together with the Content-Type parameters. The body is read
 * only when that map exists. It is parsed as multipart when a boundary parameter is present, and
 * as one JSON document otherwise. The response, or any exception thrown along the way, is posted
 * to callback or errorCallback.
 */
package app.messaging5

import app.task.BaseTask
import app.callbacks.MultiTargetAction
import app.call.video2.ConversationIconCallback
import app.json.JsonSerializer
import app.media.CommonUtil
import android.content.Context
import android.os.Handler
import android.util.Pair
import app.dispatch7.CallbackPostTask
import com.dormeren.smartms.lib.core.exception.EmptyReceiveException
import com.dormeren.smartms.lib.core.network.sip.multipart.MultipartParseException
import com.dormeren.smartms.lib.core.network.sip.request.incoming.ReceiveTaskException
import com.dormeren.smartms.lib.core.service.AlwaysConnectedNotificationManager
import com.dormeren.smartms.lib.logger.Logger
import java.io.UnsupportedEncodingException
import java.util.HashMap
import java.util.Locale
import multipart.MultipartContent
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import gov.nist.javax.sip.header.ContentEncoding
import gov.nist.javax.sip.header.ExtensionHeaderImpl
import javax.sip.header.ContentTypeHeader
import javax.sip.header.ExtensionHeader
import javax.sip.message.Request

/**
 * Coroutine body of BaseReceiveTask.
 * Parses headers + multipart/JSON body, delegates to service.handleMessage(),
 * then fires callback or errorCallback via Handler.post.
 */
class IncomingSipRequestTask(
    private val request: Request,
    private val service: BaseTask,
    private val handler: Handler,
    private val callback: ConversationIconCallback,
    private val errorCallback: MultiTargetAction
) {

    /**
     * Runs parsing, delegation and notification in order, because the body step reads the boundary
     * from the header map. Every exception is caught here and posted, so none reaches the caller.
     */
    suspend fun run() {
        try {
            // If the MessageType header is missing, the cast fails and control goes straight to
            // the catch that posts to errorCallback.
            var messageType = (request.getHeader("MessageType") as ExtensionHeader).value
            // For SERVICE messages the logged type comes from ServiceMessageType instead. The
            // value is only logged.
            if ("SERVICE".equals(messageType, ignoreCase = true)) {
                messageType = (request.getHeader("ServiceMessageType") as ExtensionHeader).value
            }
            Logger.d(Pair.create("BaseReceiveTask", "run"), "SIP",
                "$messageType incoming sip request start processing")

            // --- parse headers ---
            var headerMap: HashMap<String, String>? = null
            // headerMap stays null until the first header or Content-Type parameter is seen. A
            // null map later skips body parsing and the notification check.
            val headerNames = request.headerNames
            while (headerNames.hasNext()) {
                val headerName = headerNames.next() as String
                val header = request.getHeader(headerName)
                val lc = headerName.lowercase(Locale.ROOT)
                val map = headerMap ?: hashMapOf<String, String>().also { headerMap = it }
                try {
                    // Headers that are not ExtensionHeaderImpl throw ClassCastException and are
                    // left out of the map. The one exception is ContentEncoding, handled below.
                    map[lc] = (header as ExtensionHeaderImpl).getValue()
                } catch (e: ClassCastException) {
                    Logger.d(Pair.create("BaseReceiveTask", "getHeaderMap"),
                        "APPLICATION", "Cannot cast to ExtensionHeaderImpl")
                    // The exact class names are compared, ignoring case, so a subclass of
                    // ContentEncoding would not match.
                    if (ContentEncoding::class.java.name
                            .equals(header.javaClass.name, ignoreCase = true)
                    ) {
                        val encoding = (header as ContentEncoding).encoding
                        map["Content-Encoding".lowercase(Locale.getDefault())] = encoding
                    }
                }
            }

            val contentTypeHeader = request.getHeader("Content-Type")
            if (contentTypeHeader != null) {
                val paramHeader = contentTypeHeader as ContentTypeHeader
                val paramNames = paramHeader.parameterNames
                while (paramNames.hasNext()) {
                    val paramName = paramNames.next() as String
                    val paramValue = paramHeader.getParameter(paramName)
                    val lc = paramName.lowercase(Locale.getDefault())
                    // Content-Type parameters such as boundary share the header map. A parameter
                    // whose lowercase name equals a header name overwrites that header's value.
                    val map = headerMap ?: hashMapOf<String, String>().also { headerMap = it }
                    Logger.d(Pair.create("BaseReceiveTask", "getHeaderMap"), "SIP", "contentTypeHeader")
                    map[lc] = paramValue
                }
            }

            // --- parse body ---
            var bodyMap: MutableMap<Any?, Any?>? = null
            // The content is only fetched when some header or parameter was found.
            val content = headerMap?.let { request.content }
            if (content != null) {
                // A boundary parameter on Content-Type is what selects multipart parsing.
                val boundary = headerMap!!["boundary"]
                val jsonSerializer = JsonSerializer()
                if (boundary != null) {
                    // Multipart body
                    try {
                        val rawContent = request.getRawContent()
                        val multipartContent = MultipartContent(boundary, rawContent)
                        val parts = CommonUtil.copyToArrayList(multipartContent.parts as Collection<multipart.MultipartPart>)!!
                        Logger.d(Pair.create("BaseReceiveTask", "getBodyMap"), "SIP",
                            "parts size : ${parts.size}")
                        for (part in parts) {
                            // Part headers map to arrays. Only the first value is compared, and
                            // the match is exact, so "application/json; charset=utf-8" takes the
                            // non-JSON branch. A part with no Content-Type header fails at the
                            // non-null assertion.
                            val partContentType = (part.headers["Content-Type"]
                                ?: part.headers["content-type"]) as Array<String>?
                            if ("application/json" == partContentType!![0]) {
                                val jsonContent = part.getContent("UTF-8")
                                Logger.d(Pair.create("BaseReceiveTask", "getBodyMap"), "SIP",
                                    "content : $jsonContent")
                                val parsed = jsonSerializer.fromJson(
                                    MutableMap::class.java, jsonContent
                                ) as MutableMap<Any?, Any?>?
                                if (bodyMap == null) {
                                    bodyMap = parsed
                                } else {
                                    bodyMap!!.putAll(parsed!!)
                                }
                            } else {
                                // Non-JSON parts are stored under "extra" using ISO-8859-1, so
                                // each byte becomes exactly one char. With two such parts, the
                                // last one wins.
                                val rawBytes = part.content?.clone()
                                val map = bodyMap ?: hashMapOf<Any?, Any?>().also { bodyMap = it }
                                map["extra"] = String(rawBytes!!, Charsets.ISO_8859_1)
                            }
                        }
                    } catch (e: MultipartParseException) {
                        // Parse and encoding failures are logged and rethrown as
                        // ReceiveTaskException with the same message.
                        Logger.e(Pair.create("BaseReceiveTask", "getBodyMap"), "SIP",
                            "Invalid multipart content received : ${e.message}", e)
                        throw ReceiveTaskException("Invalid multipart content received : ${e.message}")
                    } catch (e: UnsupportedEncodingException) {
                        Logger.e(Pair.create("BaseReceiveTask", "getBodyMap"), "SIP",
                            "Unsupported encoding : ${e.message}")
                        throw ReceiveTaskException("Unsupported encoding : ${e.message}")
                    }
                } else {
                    // Plain JSON body
                    val contentStr = String(content as ByteArray, Charsets.UTF_8)
                    // The serializer is asked for a map, so a top-level array is first wrapped.
                    // For example, [1,2] becomes {"field_array":[1,2]}. Leading whitespace before
                    // "[" would skip this wrapping.
                    if (!contentStr.startsWith("[")) {
                        bodyMap = jsonSerializer.fromJson(MutableMap::class.java, contentStr)
                            as MutableMap<Any?, Any?>?
                    } else {
                        val newJson = JSONObject()
                        try {
                            newJson.put("field_array", JSONArray(contentStr))
                            Logger.d(Pair.create("BaseReceiveTask", "getBodyMap"), "SIP",
                                "newJson.toString() : ${newJson}")
                            bodyMap = jsonSerializer.fromJson(
                                MutableMap::class.java, newJson.toString()
                            ) as MutableMap<Any?, Any?>?
                        } catch (e: JSONException) {
                            Logger.e(Pair.create("BaseReceiveTask", "getBodyMap"), "SIP",
                                e.message)
                            throw ReceiveTaskException("JSONException : ${e.message}")
                        }
                    }
                }
            }

            // --- delegate to background task ---
            val response = service.doLogic(headerMap, bodyMap as Map<String, Any?>?)

            // --- silent message notifications ---
            if (headerMap != null) {
                // The keys are lowercase because all names were lowercased on insert. Both keys
                // must be present before the task is asked whether to show silent notifications.
                val hasMessagesWaiting = headerMap!!.containsKey("messageswaiting")
                val hasIsWebChatActive = headerMap!!.containsKey("iswebchatactive")
                if (hasMessagesWaiting && hasIsWebChatActive) {
                    val showNotif = service.showSilentMessageNotifications(headerMap!!)
                    Logger.i(Pair.create("BaseReceiveTask", "run"), "SIP",
                        "showSilentMessageNotifications : $showNotif")
                    if (showNotif) {
                        // The notification manager gets the task's context cast to Context.
                        AlwaysConnectedNotificationManager.getInstance()
                            .showSilentMessages(service.context as Context)
                    }
                }
            }

            // Posting to the handler runs the callback on the handler's thread, with the response
            // from doLogic.
            handler.post(CallbackPostTask(callback, response))
        } catch (e: EmptyReceiveException) {
            // EmptyReceiveException goes to errorCallback in the same way as any other exception
            // below.
            handler.post(CallbackPostTask(errorCallback, e))
        } catch (e: Exception) {
            handler.post(CallbackPostTask(errorCallback, e))
        }
    }
}
