/*
 * Callback that receives a whole byte array and may fail with I/O or JSON errors.
 */
package net.gotev.uploadservice.stream

import java.io.IOException

import org.json.JSONException

interface DownloadedStream {
    @Throws(IOException::class, JSONException::class)
    fun provide(input: ByteArray)
}
