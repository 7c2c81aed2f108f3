/*
 * Pairs two untyped values, `first` and `second`, and has each method cast them to the types that
 * method needs. The pairs are a message and a Context for attachment downloads, an HttpStack and a
 * ByteArrayPool for HTTP calls, a lambda and a ProcessFormActivity for the confirmation dialog,
 * and parallel key and fragment arrays for lookup. As a ViewBinding, `first` is also read as the
 * root layout. A method called on an instance built with other types fails with a
 * ClassCastException. For HTTP, performRequest loops over attempts, reading bodies through
 * readResponseBody and deciding retries through attemptRetryOnException, which mutates the
 * request's retry policy.
 */
package app.common

import java.util.Locale
import android.content.Context
import android.os.SystemClock
import android.text.SpannableString
import android.util.Pair
import android.view.View
import android.widget.RelativeLayout
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import com.dormeren.smartms.service.volley.AuthFailureError
import com.dormeren.smartms.service.volley.NetworkError
import com.dormeren.smartms.service.volley.NoConnectionError
import com.dormeren.smartms.service.volley.ServerError
import com.dormeren.smartms.service.volley.TimeoutError
import com.dormeren.smartms.service.volley.VolleyError
import app.dialog.ConfirmationDialogListener
import app.sip.RequestContext
import download.AttachmentDownloadTask
import download.BaseCallback
import app.callback2.RequestCallback
import app.http2.HttpResult
import headers.HeaderLists
import http.Header
import httpclient.HttpResponse
import lookup.LookupErrors
import app.util.buffer.ByteArrayPool
import app.util.buffer.VolleyRequest
import preferences.PreferenceHelper
import probe.EmptyProbeConfigFragment
import probe.ProbeConfigFragment
import probeform.ProbeFormFragment
import androidx.viewbinding.ViewBinding
import app.sip.request.AttachmentDownloadedRequest
import app.sip.request.BaseRequest
import account.response.ResponseResolver
import result.CallResult
import app.callback2.ServiceCallback
import net.gotev.uploadservice.http.HttpStack
import status.StatusLine
import app.net.request.PooledByteArrayOutputStream
import app.callback2.MgmMessageTask
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.util.TreeMap

/**
 * Holds two values whose roles depend on the constructor used: an action mode callback and the
 * delegate it reports to, a set of bitmaps in use and their pool, an HTTP stack and its buffer
 * pool, a database, a message and its context, and others.
 */
class CallOverlayBinding(
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : ConfirmationDialogListener,
    ViewBinding {

    /**
     * Puts the stack in `first` and a new ByteArrayPool in `second`, which is the layout that
     * performRequest and readResponseBody cast to.
     */
    constructor(stack: HttpStack) : this(stack, ByteArrayPool())

    /**
     * A null message or a null attachment is logged as a warning and ends the call without
     * downloading.
     */
    fun autoDownloadAttachment() {
        val message = first as MgmMessage?
        if (message == null) {
            Logger.w(
                Pair.create("AttachmentDownloadManager", "handleAutoDownloadClipAudio"),
                "SIP",
                "message is null"
            )
            return
        }

        val baseAttachment = message.attachment
        if (baseAttachment == null) {
            Logger.w(
                Pair.create("AttachmentDownloadManager", "handleAutoDownloadClipAudio"),
                "SIP",
                "baseAttachment is null"
            )
            return
        }

        // Only attachment types 15 and 17 go on to the download; every other type is logged at
        // debug level and skipped.
        if (baseAttachment.attachmentType != 15) {
            if (baseAttachment.attachmentType != 17) {
                Logger.d(
                    Pair.create("AttachmentDownloadManager", "handleAutoDownloadClipAudio"),
                    "SIP",
                    "baseAttachment is not an audio clip attachment / voice mail attachment"
                )
                return
            }
        }
        Logger.d(
            Pair.create("AttachmentDownloadManager", "handleAutoDownloadClipAudio"),
            "SIP",
            "start download audio clip / voice mail "
        )
        // Starts the download with a fresh BaseCallback, which downloadAttachment uses both as the
        // executor and as the callback argument.
        downloadAttachment(BaseCallback())
    }

    fun downloadAttachment(baseCallback: RequestCallback) {
        // Expects `first` to be an MgmMessage and `second` a Context; the attachment type is read
        // from the provider by the message's attachmentId.
        val message = first as MgmMessage
        val attachmentType = AttachmentDataProvider
            .getInstance()
            .getAttachmentById(message.attachmentId)
            .attachmentType

        val context = second as Context

        // Every attachment type is handled by the same download task.
        val task: MgmMessageTask = when (attachmentType) {
            1, 2, 5, 7, 10 -> AttachmentDownloadTask(context, message)
            else -> AttachmentDownloadTask(context, message)
        }

        val locationMessage = task.message as MgmMessage
        val uuid = locationMessage.uuid
        val attachment = AttachmentDataProvider.getInstance().getAttachmentById(locationMessage.attachmentId)

        // make OTA attachment Download request
        val request: BaseRequest = AttachmentDownloadedRequest(task.context as Context, attachment)
        // Copies the message uuid onto the request alongside the attachment looked up again by id.
        request.messageUuid = uuid

        // register for the request with a callback
        val callback = ServiceCallback(task, 6)

        // Bundles the request, a ServiceCallback wrapping the task and a ResponseResolver built
        // with false, then runs them through baseCallback, passing baseCallback in again as the
        // second argument.
        baseCallback.execute(
            RequestContext(request, callback, ResponseResolver(false)),
            baseCallback
        )
    }

    override fun getRoot(): View {
        // Valid only when `first` holds a RelativeLayout.
        return first as RelativeLayout
    }

    @Throws(ServerError::class, IOException::class)
    fun readResponseBody(result: HttpResult): ByteArray {
        val contentLength = result.contentLength
        val pool = second as ByteArrayPool
        val bytesPoolingStream = PooledByteArrayOutputStream(pool, contentLength)
        var streamBody: InputStream? = null
        var byteBuffer: ByteArray? = null
        try {
            streamBody = result.content as InputStream?
            if (streamBody == null) {
                throw ServerError()
            }

            byteBuffer = pool.getBuf(1024)
            var bytesRead = streamBody.read(byteBuffer)
            // read returns -1 at end of stream; writing only bytesRead bytes keeps stale bytes
            // from the previous chunk out of the result.
            while (bytesRead != -1) {
                bytesPoolingStream.write(byteBuffer, 0, bytesRead)
                bytesRead = streamBody.read(byteBuffer)
            }
            return bytesPoolingStream.toByteArray()

        } finally {
            pool.returnBuf(byteBuffer)
            bytesPoolingStream.close()
            streamBody?.close()
        }
    }

    /**
     * Executes [request], retrying on socket timeouts and authentication failures as long as
     * its retry policy allows.
     */
    @Throws(VolleyError::class)
    fun performRequest(request: VolleyRequest): CallResult {
        val s = request.url
        val requestStart = SystemClock.elapsedRealtime()
        // The loop repeats only when attemptRetryOnException returns normally; every other path
        // returns a result or throws.
        while (true) {
            var httpResponse: HttpResponse? = null
            var responseContents: ByteArray? = null
            try {
                first as HttpStack
                httpResponse = HttpStack.executeRequest(request, HashMap<String, String>())
                val responseCode = (httpResponse.statusLine as StatusLine).statusCode
                val responseHeaders = convertHeaders(HeaderLists.toHeaderList(httpResponse.headers as ArrayList<*>))
                // A 304 returns at once with a null body and the true flag, skipping the body read
                // and the slow-request log.
                if (responseCode == 304) {
                    return CallResult(null, responseHeaders, true)
                }
                val entity = httpResponse.entity as HttpResult?
                val contents = if (entity != null) readResponseBody(entity) else ByteArray(0)
                // Set before the status check so that the IOException handler can tell a bad
                // status (contents present) from a failed body read (null).
                responseContents = contents
                logSlowRequests(SystemClock.elapsedRealtime() - requestStart, request, contents, responseCode)
                // Raises non-2xx codes as IOException so that they share the handling below.
                if (responseCode < 200 || responseCode > 299) {
                    throw IOException()
                }
                return CallResult(contents, responseHeaders, false)
            } catch (e: SocketTimeoutException) {
                attemptRetryOnException("socket", request, TimeoutError())
            } catch (e: MalformedURLException) {
                throw RuntimeException("Bad URL $s", e)
            } catch (e: IOException) {
                // An IOException before any response arrived becomes NoConnectionError.
                if (httpResponse == null) {
                    throw NoConnectionError(e)
                }
                val responseCode = (httpResponse.statusLine as StatusLine).statusCode
                STWLoggerHelper.LOGGER.e(
                    Pair.create("VolleyLog", "e"), e, "e",
                    String.format(Locale.US, "Unexpected response code %d for %s", responseCode, s)
                )
                if (responseContents == null) {
                    throw NetworkError(0)
                }
                // For example, a 500 with a body throws ServerError, while a 401 or 403 retries:
                // the first retry returns and the loop runs again, and the second throws
                // AuthFailureError.
                if (responseCode != 401 && responseCode != 403) {
                    throw ServerError(0)
                }
                attemptRetryOnException("auth", request, AuthFailureError(0))
            }
        }
    }

    /**
     * Runs the stored action before saving the checkbox choice under the shared preference key.
     */
    override fun onPositiveClick(dontAskAgain: Boolean) {
        (first as () -> Unit).invoke()
        PreferenceHelper.getPreferences(second as ProcessFormActivity).putBoolean("ask_cancel_schedule_dialog", dontAskAgain)
    }

    override fun onNegativeClick(dontAskAgain: Boolean) {
        // A negative click only saves the choice and runs no action.
        PreferenceHelper.getPreferences(second as ProcessFormActivity).putBoolean("ask_cancel_schedule_dialog", dontAskAgain)
    }

    /**
     * Scans the keys linearly and returns the fragment at the same index in `second`, so the two
     * arrays must stay parallel; with duplicate keys the first match wins, and a miss reports
     * through LookupErrors and returns an empty fragment.
     */
    fun findByKey(key: Int): ProbeConfigFragment {
        (first as IntArray).forEachIndexed { index, _key ->
            if (key == _key) {
                @Suppress("UNCHECKED_CAST")
                return (second as Array<ProbeFormFragment>)[index]
            }
        }
        LookupErrors.onKeyNotFound()
        return EmptyProbeConfigFragment()
    }

    companion object {

        @JvmStatic
        @Throws(VolleyError::class)
        fun attemptRetryOnException(logPrefix: String, request: VolleyRequest, exception: VolleyError) {
            val retryPolicy = request.retryPolicy
            val timeout = retryPolicy.currentTimeoutMs
            try {
                // Each call bumps the retry count and doubles the timeout, for example 2500 ms to
                // 5000 ms; a count of 1 returns so the caller retries, a count of 2 or more
                // rethrows, and onRetryAttempt runs in both cases.
                val retryCount = ++retryPolicy.currentRetryCount
                val doubleTimeout = timeout.toDouble()
                retryPolicy.currentTimeoutMs = (1.0f * doubleTimeout + doubleTimeout).toInt()
                if (retryCount > 1) {
                    throw exception
                }
            } catch (e: VolleyError) {
                request.onRetryAttempt()
                throw e
            }
            request.onRetryAttempt()
        }

        @JvmStatic
        fun convertHeaders(list: ArrayList<*>): TreeMap<String, String?> {
            // Case-insensitive ordering means a later header whose name differs only in case
            // replaces an earlier one; null values stay null.
            val map = TreeMap<String, String?>(String.CASE_INSENSITIVE_ORDER)
            for (i in 0 until list.size) {
                val name = (list[i] as Header).name
                val value = (list[i] as Header).value
                map[name] = if (value == null) null else SpannableString(value).toString()
            }
            return map
        }

        @JvmStatic
        fun logSlowRequests(requestLifetime: Long, request: VolleyRequest, responseContents: ByteArray?, statusCode: Int) {
            // Logs only requests slower than 3000 ms; the size prints as "null" when there is no
            // body.
            if (requestLifetime > 3000L) {
                val size: Any = responseContents?.size ?: "null"
                STWLoggerHelper.LOGGER.d(
                    Pair.create("VolleyLog", "d"), "e",
                    String.format(
                        Locale.US,
                        "HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]",
                        request, requestLifetime, size, statusCode, request.retryPolicy.currentRetryCount
                    )
                )
            }
        }
    }
}
