/*
 * Converts response metadata to and from a newline-delimited text record: send and receive
 * timestamps, a handshake flag, a header count, then one "name: value" line per header. One
 * constructor captures these from a live OkHttp Response, the other parses a record produced by
 * writeTo, so the field order of the two must stay matched.
 */
package app.http

import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response
import okio.BufferedSink
import okio.BufferedSource

class CacheEntry {

    /**
     * Unsynchronized lazy, parsed on first access. This always happens after a constructor has
     * assigned headers, but simultaneous first reads from several threads are not guarded.
     */
    val cacheControl: Lazy<CacheControl> = lazy(LazyThreadSafetyMode.NONE) {
        CacheControl.parse(headers)
    }

    val contentType: Lazy<MediaType?> = lazy(LazyThreadSafetyMode.NONE) {
        headers["Content-Type"]?.toMediaTypeOrNull()
    }

    val sentRequestAtMillis: Long
    val receivedResponseAtMillis: Long

    val hasHandshake: Boolean

    val headers: Headers

    constructor(source: BufferedSource) {
        sentRequestAtMillis = source.readUtf8LineStrict().toLong()
        receivedResponseAtMillis = source.readUtf8LineStrict().toLong()
        // Any positive number counts as a handshake, while writeTo only ever emits 1 or 0.
        hasHandshake = source.readUtf8LineStrict().toInt() > 0

        val numberOfHeaders = source.readUtf8LineStrict().toInt()

        headers = Headers.Builder().also {
            for (i in 0 until numberOfHeaders) {
                val line = source.readUtf8LineStrict()
                // The split happens at the first colon only, so a value such as "a:b" stays whole.
                // A line with no colon aborts parsing with IllegalArgumentException.
                val index = line.indexOf(':')
                require(index != -1) { "Unexpected header: $line" }
                it.addUnsafeNonAscii(line.substring(0, index).trim(), line.substring(index + 1))
            }
        }.build()
    }

    constructor(response: Response) {
        this.sentRequestAtMillis = response.sentRequestAtMillis
        this.receivedResponseAtMillis = response.receivedResponseAtMillis
        this.hasHandshake = response.handshake != null
        this.headers = response.headers
    }

    fun writeTo(sink: BufferedSink) {
        sink.writeDecimalLong(sentRequestAtMillis).writeByte('\n'.code)
        sink.writeDecimalLong(receivedResponseAtMillis).writeByte('\n'.code)
        sink.writeDecimalLong(if (hasHandshake) 1 else 0).writeByte('\n'.code)

        sink.writeDecimalLong(headers.size.toLong()).writeByte('\n'.code)
        // The header count is written first because the reader trusts it to know how many lines to
        // consume.
        headers.forEach {(name,value) ->
            sink.writeUtf8(name).writeUtf8(": ").writeUtf8(value).writeByte('\n'.code)
        }
    }
}
