/*
 * Gathers unrelated callbacks and helpers in one class whose whole state is two untyped slots,
 * primary and secondary, which each method casts to the types it needs. Depending on how an
 * instance is built, it finishes contact searches, turns program association sections into payload
 * readers, parses response bodies as JSON, runs blocking HTTP requests with retry and backoff,
 * layers a background drawable onto a view, reports capture and process-sync outcomes, or
 * snapshots a map. The slot contents must match the method called, or its casts throw
 * ClassCastException. The companion holds the static parts of the HTTP path and builds sets of
 * quoted JSON strings.
 */
package app.receiver2

import android.content.Context
import android.database.MatrixCursor
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.SystemClock
import android.util.Pair
import android.view.View
import androidx.camera.core.ImageCaptureException
import callbacks.BoundCallback
import capture.CaptureTicket
import capture.PictureTaker
import capture.PipelineInput
import com.facebook.react.views.view.ReactViewBackgroundDrawable
import com.google.gson.JsonIOException
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api.contact.STWContactSearchCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.data.provider.CachedItemsCursor
import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider
import com.dormeren.smartms.lib.core.service.ContactCursorService
import com.dormeren.smartms.lib.core.volley.AuthFailureException
import com.dormeren.smartms.lib.core.volley.CodedException
import com.dormeren.smartms.lib.core.volley.ErrorCodeFiveException
import com.dormeren.smartms.lib.core.volley.ErrorCodeFourException
import com.dormeren.smartms.lib.core.volley.NetworkException
import com.dormeren.smartms.lib.core.volley.NoConnectionException
import com.dormeren.smartms.lib.logger.Logger
import app.receiver2.ContactSearchListener
import converters.BodyConverter
import entity.ResponseEntity
import extractor.BitBuffer
import extractor.OutputSink
import androidx.camera.core.impl.utils.futures.FutureCallback as ResultCallback
import java.io.IOException
import java.io.InputStream
import java.io.Reader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.TreeMap
import java.util.concurrent.ArrayBlockingQueue
import json.JsonConfig
import json.ValueAdapter
import jsonstream.TokenReader
import jsonwriter.JsonEscapes
import lists.ListCopies
import net.gotev.uploadservice.NameValue
import network.NetLog
import network.NetRequest
import network.NetResponse
import okhttp3.ResponseBody
import okio.Buffer
import okio.ByteString
import okio.Options
import parsing.BinaryReader
import parsing.TimestampSync
import pipeline.CapturePipeline
import pmt.ProgramMapHandler
import pool.BufferPool
import pool.PooledOutputStream
import requests.PendingCapture
import search.ContactSearchRequest
import stack.RequestExecutor
import app.download.HttpResult
import sync.ProcessSyncListener
import threading.ThreadCheck
import transport.HttpResponse
import ts.SectionAssembler
import ts.SectionPayloadHandler
import ts.StreamExtractor
import ts.TrackIdSource
import viewcompat.ViewRegistry

/**
 * Implements several callback interfaces at once, so a single instance can serve any of them;
 * which one is valid depends only on what the constructor put into primary and secondary.
 */
class ArchiveCoroutine : BodyConverter, ResultCallback<Void?>, ProcessSyncListener, SectionPayloadHandler,
    ContactSearchListener {

    /**
     * First untyped slot; depending on the caller it holds a Context, bit buffer, executor, JSON
     * config, lazily made drawable, source map, pending capture, failure callback or cloned string
     * array.
     */
    @JvmField var primary: Any? = null
    /**
     * Second untyped slot; depending on the caller it holds a search request, extractor, buffer
     * pool, adapter, view, cached map snapshot, picture taker, finish callback or options set.
     */
    @JvmField var secondary: Any? = null

    /**
     * Stores the arguments in declaration order; the three-argument constructor stores them
     * swapped.
     */
    constructor(o: Any?, o1: Any?) {
        primary = o
        secondary = o1
    }

    /**
     * Restarts a local search from scratch, so paging and any cursor from an earlier remote result
     * are cleared before querying.
     */
    override fun onLocalSearch() {
        val b = secondary as ContactSearchRequest
        b.pageIndex = 0
        b.totalCount = 0
        b.cursor = null
        val h1: STWContactFilterOption? = b.filterOption
        // A filter option, when present, takes precedence over the contact type; both paths use
        // the same query text.
        val cursor: CachedItemsCursor? = if (h1 != null) {
            ContactMapProvider.queryBusinessContactsCursor(
                primary as Context,
                b.filterOption, b.query
            )
        } else {
            ContactMapProvider.queryContactsCursorByType(
                primary as Context,
                b.contactType, b.query
            )
        }
        val c1 = ContactMapProvider.toContactList(cursor)
        // The second list always comes from a separate query on the shared provider instance, run
        // with the flag set to true, whatever filter was chosen above.
        val c2 = ContactMapProvider.toContactList(
            ContactMapProvider.getInstance()
                .queryContactsCursor(primary as Context, b.query, true)
        )
        val a2: STWContactSearchCallback? = b.callback
        // With no callback registered both queries still run, but their results are dropped.
        if (a2 != null) {
            a2.onComplete(c1, c2, b.query)
        }
    }

    // Reads a program association table and registers a section reader for every program map PID.
    override fun consume(s: BinaryReader) {
        // Leaves at once unless the first byte is zero and the high bit of the second byte is set;
        // the six skipped bytes bring the reader to the four-byte entries.
        if (s.readUnsignedByte() != 0) return
        if ((s.readUnsignedByte() and 128) == 0) return
        s.skipBytes(6)
        // Integer division drops any trailing bytes that do not fill a whole entry; for example,
        // 14 bytes left give 3 entries.
        val entryCount = s.bytesLeft() / 4
        val sectionStream = primary as BitBuffer
        val pat7 = secondary as StreamExtractor
        for (j in 0 until entryCount) {
            // Each entry is copied into the start of the shared bit buffer and read back as a
            // 16-bit number, 3 skipped bits and a 13-bit PID; bytes 00 01 E1 00 give number 1 and
            // PID 256.
            s.readBytes(0, 4, sectionStream.data)
            sectionStream.setPosition(0)
            val b = sectionStream.readBits(16)
            sectionStream.skipBits(3)
            // An entry with number zero is skipped without registering a reader, though its 13
            // bits are still consumed.
            if (b == 0) {
                sectionStream.skipBits(13)
            } else {
                val d1 = sectionStream.readBits(13)
                // A PID that already has a reader is neither replaced nor counted again, so
                // duplicate entries raise remainingPmts only once.
                if (pat7.payloadReaders.get(d1) == null) {
                    pat7.payloadReaders.put(d1, SectionAssembler(ProgramMapHandler(pat7, d1)))
                    pat7.remainingPmts++
                }
            }
        }
        // In any mode other than 2 the reader at key 0 is dropped once the entries are read, so
        // later sections with that key are no longer handled.
        if (pat7.mode != 2) {
            pat7.payloadReaders.remove(0)
        }
    }

    /**
     * A successful submit only unlocks the taker's control; onFailure unlocks it too, except for
     * aborted tickets.
     */
    override fun onSuccess(aa: Void?) {
        val q: PictureTaker = secondary as PictureTaker
        q.control.unlock()
    }

    override fun init(y: TimestampSync, n: OutputSink, f: TrackIdSource) {
    }

    /**
     * Reads one JSON value from the body using the adapter, then requires the reader's next token
     * to report code 10, or the body is rejected.
     */
    override fun convert(o: ResponseBody): Any? {
        val `in`: Reader = o.charStream()
        val a = primary as JsonConfig
        val reader = TokenReader(`in`)
        val b = a.strictness
        // A configured strictness of 0 is replaced with 2; any other value is passed through
        // unchanged.
        reader.setStrictness(if (b == 0) 2 else b)
        try {
            val adapter = secondary as ValueAdapter
            val value = adapter.read(reader)
            if (reader.peek() != 10) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return value
        } finally {
            o.close()
        }
    }

    /**
     * A null result is ignored, so the callback is not called and the request keeps its earlier
     * cursor and count.
     */
    override fun onRemoteResult(result: Pair<MatrixCursor, Int>?) {
        if (result != null) {
            val h: ContactSearchRequest = secondary as ContactSearchRequest
            h.cursor = result.first
            h.totalCount = result.second
            val g1 = ContactCursorService.getInstance()
            val g2 = h.cursor
            // The remote cursor is stored on the request first, then converted through the cursor
            // service's cached form before becoming a contact list.
            val c1 = ContactMapProvider.toContactList(g1.toCachedCursor(g2))
            val c2 = ContactMapProvider.toContactList(
                ContactMapProvider.getInstance()
                    .queryContactsCursor(primary as Context, h.query, true)
            )
            val a = h.callback
            a?.onComplete(c1, c2, h.query)
        }
    }

    // Retries on timeouts and on 401/403 answers until the retry policy gives up.
    @Throws(CodedException::class)
    fun performRequest(d: NetRequest): NetResponse {
        val a = d.url
        val requestStart = SystemClock.elapsedRealtime()
        while (true) {
            var retainedMap: Map<String, String> = Collections.emptyMap()
            var httpResponse: HttpResponse? = null
            var responseContents: ByteArray? = null
            try {
                val headers: HashMap<String, String> = HashMap<String, String>()
                httpResponse = (primary as RequestExecutor).executeRequest(d, headers)
                val statusCode = (httpResponse.status as HttpResult).code
                // Headers are copied into a case-insensitive map before the status is judged, so
                // even a 304 carries them.
                val header = ListCopies.toArrayList(httpResponse.headers as ArrayList<*>)
                retainedMap = buildHeaderMap(header)
                if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    val notModifiedTime =
                        SystemClock.elapsedRealtime() - requestStart
                    return NetResponse(null, retainedMap, true)
                }
                // A response with no entity gets an empty array rather than null, which keeps the
                // error path below from treating it as a lost connection.
                responseContents = if (httpResponse.body != null) {
                    this.readResponseBody(httpResponse.body as ResponseEntity)
                } else {
                    ByteArray(0)
                }
                logHttpResponse(
                    SystemClock.elapsedRealtime() - requestStart,
                    d, responseContents, statusCode
                )
                // A non-2xx status is turned into an IOException so it reaches the catch below
                // with both the response and its body already set.
                if (statusCode < 200 || statusCode > 299) {
                    throw IOException()
                }
                val requestTime = SystemClock.elapsedRealtime() - requestStart
                return NetResponse(responseContents, retainedMap, false)
            } catch (e2: SocketTimeoutException) {
                retryRequest(d, ErrorCodeFiveException())
            } catch (e2: MalformedURLException) {
                throw RuntimeException("Bad URL $a", e2)
            } catch (e4: IOException) {
                // No response at all means the executor failed before answering, which is reported
                // as no connection rather than retried.
                if (httpResponse == null) {
                    throw NoConnectionException(e4)
                }
                val statusCode = (httpResponse.status as HttpResult).code
                NetLog.error(
                    e4, "Unexpected response code %d for %s",
                    statusCode,
                    a
                )
                // A response whose body could not be read is reported as a network error without
                // checking the status.
                if (responseContents == null) {
                    throw NetworkException()
                }
                SystemClock.elapsedRealtime()
                // Only 401 and 403 are retried; for example, a 404 ends here with
                // ErrorCodeFourException(0), and a 401 consumes one retry before the loop repeats.
                if (statusCode != HttpURLConnection.HTTP_UNAUTHORIZED &&
                    statusCode != HttpURLConnection.HTTP_FORBIDDEN
                ) {
                    throw ErrorCodeFourException(0)
                }
                retryRequest(d, AuthFailureException())
            }
        }
    }

    @Throws(ErrorCodeFourException::class, IOException::class)
    fun readResponseBody(entity: ResponseEntity): ByteArray {
        val b = entity.contentLength
        val pool: BufferPool = secondary as BufferPool
        val bytes = PooledOutputStream(pool, b)
        var buffer: ByteArray? = null
        var `in`: InputStream? = null
        try {
            // An entity without a content stream throws before any buffer is taken, so the finally
            // block hands back a null buffer.
            `in` = entity.content as InputStream?
                ?: throw ErrorCodeFourException()
            buffer = pool.getBuffer(1024)
            while (true) {
                val count: Int = `in`.read(buffer)
                if (count == -1) {
                    break
                }
                bytes.write(buffer, 0, count)
            }
            return bytes.toByteArray()
        } finally {
            // Cleanup runs in a fixed order: the input stream is closed with close errors only
            // logged, then the buffer goes back to the pool, then the output stream is closed.
            try {
                `in`?.close()
            } catch (e: IOException) {
                NetLog.error(e, "Error occurred when closing InputStream")
            }
            pool.returnBuffer(buffer)
            bytes.close()
        }
    }

    /**
     * Creates the drawable only on the first call and caches it in primary; later calls return it
     * without touching the view again.
     */
    fun getOrCreateBackgroundDrawable(): ReactViewBackgroundDrawable {
        if (primary == null) {
            val view = secondary as View
            val context = view.context
            primary = ReactViewBackgroundDrawable(context)
            val viewDrawable = (secondary as View).background
            val b = secondary as View
            val viewMap = ViewRegistry.viewMap
            // The view's background is cleared before one is set again; an existing background
            // becomes the second layer of a LayerDrawable, so it is drawn on top of the new
            // drawable.
            b.background = null
            if (viewDrawable == null) {
                (secondary as View).background = primary as ReactViewBackgroundDrawable
            } else {
                val layers = arrayOf<Drawable>(primary as ReactViewBackgroundDrawable, viewDrawable)
                val ld = LayerDrawable(layers)
                (secondary as View).background = ld
            }
        }
        return primary as ReactViewBackgroundDrawable
    }

    /**
     * Synchronized so concurrent first calls build only one snapshot; the copy is taken once, so
     * later changes to the source map never appear in it.
     */
    @Synchronized
    fun getUnmodifiableMap(): Map<*, *> {
        if (secondary == null) {
            secondary = Collections
                .unmodifiableMap(HashMap(primary as HashMap<*, *>))
        }
        return secondary as Map<*, *>
    }

    fun setBackgroundAlpha(alpha: Int) {
        // Alpha 0 with no drawable yet is a no-op, so clearing alpha never creates a background;
        // any other case creates or reuses the drawable, stores the value and invalidates it.
        if (alpha != 0 || primary != null) {
            val d = getOrCreateBackgroundDrawable()
            d.v = alpha
            d.invalidateSelf()
        }
    }

    /**
     * Reports failure through the callback in primary with error code 4; with no callback set,
     * only the warning is logged.
     */
    override fun onFailed() {
        val tag =
            Pair.create("ProcessManager", "saveProcess")
        Logger.w(tag, "MY_BUSINESS_PROCESS", "onFailed")
        @Suppress("UNCHECKED_CAST")
        val callback = primary as ((MyBusinessError) -> Any?)?
        callback?.invoke(MyBusinessError(4, "Cannot synchronize process", null))
    }

    override fun onFailure(failure: Throwable) {
        // An aborted capture returns before anything else, so neither the error is delivered nor
        // the control unlocked here.
        if (((primary as PendingCapture).ticket as CaptureTicket).aborted) return
        val taker = secondary as PictureTaker
        // Image capture exceptions reach the pipeline's error edge unchanged; any other failure is
        // wrapped as ERROR_CAPTURE_FAILED with the original as its cause, in both cases after
        // checking that this runs on the main thread.
        if (failure is ImageCaptureException) {
            val c: CapturePipeline = taker.pipeline
            ThreadCheck.checkMainThread()
            (c.input as PipelineInput).errorEdge.accept(failure)
        } else {
            val c: CapturePipeline = taker.pipeline
            val error = ImageCaptureException(
                androidx.camera.core.ImageCapture.ERROR_CAPTURE_FAILED, "Failed to submit capture request", failure
            )
            ThreadCheck.checkMainThread()
            (c.input as PipelineInput).errorEdge.accept(error)
        }
        taker.control.unlock()
    }

    /**
     * Completion goes to the callback in secondary, while failure uses primary, so the
     * three-argument constructor's swapped order decides which callback sits where.
     */
    override fun onFinish() {
        val tag =
            Pair.create("ProcessManager", "saveProcess")
        Logger.i(tag, "MY_BUSINESS_PROCESS", "onFinish")
        @Suppress("UNCHECKED_CAST")
        val callback = secondary as (() -> Any?)?
        if (callback != null) {
            callback.invoke()
        }
    }

    override fun onStart() {
        val tag =
            Pair.create("ProcessManager", "saveProcess")
        Logger.i(tag, "MY_BUSINESS_PROCESS", "onStart")
    }

    /**
     * The flag is ignored; only the argument order differs from the two-argument constructor,
     * putting the first argument in secondary.
     */
    constructor(o: Any?, o1: Any?, z: Boolean) {
        secondary = o
        primary = o1
    }

    /**
     * Selects a preset by number: 6 puts a plain object in primary and a queue of capacity 512 in
     * secondary, 10 puts an empty HashMap in primary as the source for getUnmodifiableMap, and any
     * other number puts a BoundCallback on this instance in primary.
     */
    constructor(i: Int) {
        when (i) {
            6 -> {
                primary = Any()
                secondary = ArrayBlockingQueue<Any>(512)
            }
            10 -> primary = HashMap<Any, Any>()
            else -> {
                secondary = null
                primary = BoundCallback(this, 2)
            }
        }
    }

    /**
     * Used for views; primary stays null until getOrCreateBackgroundDrawable fills it.
     */
    constructor(b: View) {
        this.secondary = b
    }

    constructor()

    companion object {
        @JvmField var instance: ArchiveCoroutine? = null

        @JvmStatic
        fun buildHeaderMap(headers: ArrayList<*>): TreeMap<String, String> {
            val result = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
            for (i in headers.indices) {
                val h = headers[i] as NameValue
                result[h.name] = h.value
            }
            return result
        }

        @JvmStatic
        fun logHttpResponse(requestLifetime: Long, request: NetRequest, responseContents: ByteArray?,
                            statusCode: Int) {
            if (requestLifetime <= 3000) return
            run {
                val responseContentsLength = (if (responseContents == null) "null" else responseContents.size).toString()
                Logger.d(
                    Pair.create("VolleyLog", "d"), "x",
                    NetLog.buildMessage(
                        "HTTP response for request=<%s> [lifetime=%d], [size=%s], " +
                                "[rc=%d], [retryCount=%s]", request, requestLifetime, responseContentsLength, statusCode,
                        request.retryPolicy.retryCount
                    )
                )
            }
        }

        @JvmStatic
        @Throws(CodedException::class)
        fun retryRequest(r: NetRequest, originalException: CodedException) {
            val retryPolicy = r.retryPolicy
            val oldTimeoutMs = retryPolicy.timeoutMs
            try {
                retryPolicy.retryCount++
                retryPolicy.timeoutMs = (oldTimeoutMs + oldTimeoutMs *
                        retryPolicy.backoffMultiplier.toDouble()).toInt()
                // Gives up once the count exceeds maxRetries; with maxRetries 1 the first call
                // passes and the second throws the original exception.
                val exiting = !(retryPolicy.retryCount <= retryPolicy.maxRetries)
                if (exiting) {
                    throw originalException
                }
            } catch (e: CodedException) {
                // The request notes the retry on both paths, including when the limit is reached
                // and the exception is rethrown.
                r.noteRetry()
                throw e
            }
            r.noteRetry()
        }

        @JvmStatic
        fun quoteAsOptions(vararg values: String?): ArchiveCoroutine {
            try {
                // Quote each value as a JSON string and keep its encoded bytes.
                @Suppress("UNCHECKED_CAST")
                val byteStrings = arrayOfNulls<ByteString>(values.size) as Array<ByteString>
                val methodALL: ArchiveCoroutine
                val buffer = Buffer()
                for (i in values.indices) {
                    val v = values[i]
                    val L = JsonEscapes.replacementChars
                    buffer.writeByte('"'.code)
                    var i1 = 0
                    val length = v!!.length
                    for (i2 in 0 until length) {
                        val c = v[i2]
                        val s: String
                        if (c.code < 128) {
                            s = L[c.code] ?: continue
                        } else if (c == '\u2028') {
                            s = "\\u2028"
                        } else if (c != '\u2029') {
                            continue
                        } else {
                            s = "\\u2029"
                        }
                        if (i1 < i2) {
                            buffer.writeUtf8(v, i1, i2)
                        }
                        buffer.writeUtf8(s)
                        i1 = i2 + 1
                    }
                    if (i1 < length) {
                        buffer.writeUtf8(v, i1, length)
                    }
                    buffer.writeByte('"'.code)
                    buffer.readByte() // Drops the opening quote; the closing one stays.
                    byteStrings[i] = buffer.readByteString()
                }
                // The cloned values go into primary and the options into secondary, so both use
                // the same indexes.
                methodALL = ArchiveCoroutine(values.clone(), Options.of(*byteStrings))
                return methodALL
            } catch (e: IOException) {
                throw AssertionError(e) // No I/O writing to a Buffer.
            }
        }
    }
}
