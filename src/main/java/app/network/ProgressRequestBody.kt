package app.network

import app.media.CountingOutputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.buffer
import okio.sink

/**
 * An upload body that reports its progress: the wrapped body is written through a
 * [CountingOutputStream] (its progress mode), which calls [listener] with the bytes written so far,
 * the content length and whether all of it is written.
 */
class ProgressRequestBody(
    private val body: RequestBody,
    @JvmField val listener: ProgressListener,
) : RequestBody() {

    fun interface ProgressListener {
        fun onProgress(bytesWritten: Long, contentLength: Long, done: Boolean)
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val counting = CountingOutputStream(this, sink.outputStream()).sink().buffer()
        body.writeTo(counting)
        counting.flush()
    }
}
