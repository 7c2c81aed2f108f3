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
    fun uploadStream(uploadedBytes: Long) {
        var inputStream: InputStream? = null

        // With no request or no stream reader nothing is sent, but the response code is still read
        // and logged.
        httpParameters?.let {
            it.iInputStreamReader?.let {
                inputStream = it.read()
                try {
                    // The stream is closed on failure as well as on success; a close error is
                    // ignored so it can't hide the upload error.
                    writeStream(inputStream, uploadedBytes)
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

        val responseCode = connection.serverResponseCode

        Logger.debug(LOG_TAG, "Server responded with HTTP $responseCode to upload")

        // The response is reported only while the task is still running.
        if (running) {
            onResponseReceived(responseCode, connection.serverResponseBody, connection.serverResponseHeaders)
        }
    }

    /**
     * Must match getRequestType() in InputStreamUploadRequest.
     */
    override fun getRequestType(): Int {
        return 3
    }

    /**
     * With no file set the size is 0, so the body length below comes out as zero or negative.
     */
    override fun getFileLength(): Long {
        return if (taskParameters != null) {
            taskParameters!!.fileSize
        } else 0
    }

    /**
     * Streams the file content directly to the server, starting at the requested range.
     *
     * @throws IOException if an error occurs
     */
    @Throws(IOException::class)
    override fun transfer() {
        val uploadedBytes = if (httpParameters != null) httpParameters!!.range else 0L
        // Only the part after the range is sent; for example, a 1000-byte file with range 400
        // gives a 600-byte body.
        val totalBytes = getFileLength() - uploadedBytes

        connection.setHeaders(httpParameters?.requestHeaders, httpParameters?.isUsesFixedLengthStreamingMode ?: false, totalBytes)
        uploadStream(uploadedBytes)
    }

    companion object {
        private const val LOG_TAG = "InputStreamUploadTask"
    }
}
