package net.gotev.uploadservice

import java.io.IOException
import java.io.InputStream

class InputStreamUploadTask : HttpOperationTask() {

    /**
     * Uploads a stream and reports its progress.
     *
     * @param uploadedBytes uploaded bytes
     * @throws IOException if an error occurs during transmission
     */
    @Throws(IOException::class)
    fun a(uploadedBytes: Long) {
        var inputStream: InputStream? = null

        // With no request or no stream reader nothing is sent, but the response code is still read
        // and logged.
        n?.let {
            it.iInputStreamReader?.let {
                inputStream = it.read()
                try {
                    // The stream is closed on failure as well as on success; a close error is
                    // ignored so it can't hide the upload error.
                    a(inputStream, uploadedBytes)
                } catch (e: IOException) {
                    if (null != inputStream)
                        try {
                            inputStream!!.close()
                        } catch (ex: IOException) {
                            // do nothing
                        }
                    // throw original exception to indicate that something has gone wrong copying it
                    throw e
                }

                try {
                    inputStream!!.close()
                } catch (e: IOException) {
                    // do nothing
                }
            }

        }

        val responseCode = o.serverResponseCode

        Logger.debug(LOG_TAG, "Server responded with HTTP $responseCode to upload")

        // The response is reported only while the task is still running.
        if (c) {
            a(responseCode, o.serverResponseBody, o.serverResponseHeaders)
        }
    }

    /**
     * Must match a() in InputStreamUploadRequest.
     */
    override fun c(): Int {
        return 3
    }

    /**
     * With no file set the size is 0, so the body length below comes out as zero or negative.
     */
    override fun e(): Long {
        return if (a_3 != null) {
            a_3!!.fileSize
        } else 0
    }

    /**
     * Streams the file content directly to the server, starting at the requested range.
     *
     * @throws IOException if an error occurs
     */
    @Throws(IOException::class)
    override fun f() {
        val uploadedBytes = if (n != null) n!!.range else 0L
        // Only the part after the range is sent; for example, a 1000-byte file with range 400
        // gives a 600-byte body.
        val totalBytes = e() - uploadedBytes

        o.setHeaders(n?.requestHeaders, n?.isUsesFixedLengthStreamingMode ?: false, totalBytes)
        a(uploadedBytes)
    }

    companion object {
        private const val LOG_TAG = "InputStreamUploadTask"
    }
}
