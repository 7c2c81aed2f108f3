package net.gotev.uploadservice

import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import org.json.JSONException

/**
 * Download task that reads the HTTP response into memory. An incomplete download is kept in a
 * temporary file and resumed with a ranged request; a complete download is handed to the
 * downloaded stream of the request.
 */
class OutputStreamDownloadTask : HttpOperationTask() {


    /**
     * Downloads the response and reports its progress.
     *
     * @param downloadedBytes downloaded bytes
     * @throws IOException if an error occurs during transmission
     */
    @Throws(IOException::class, CloneNotSupportedException::class, JSONException::class)
    fun downloadStream(downloadedBytes: Long) {

        val responseCode = connection.serverResponseCode
        Logger.debug(LOG_TAG, "Server responded with HTTP $responseCode to download")

        // Any 2xx status is handled; other codes leave the temp file unchanged.
        if (2 == responseCode / 100) {

            // A 200 reply carries the full body, so saved bytes are only kept for a 206 reply.
            val downloadedBytes = if (responseCode == 206) downloadedBytes else 0L
            // set total size for progress
            totalLength = downloadedBytes + connection.contentLength

            connection.serverResponseBodyStream.use { serverResponseBodyStream ->
                ByteArrayOutputStream().use {

                    // Counts the bytes already held, so progress starts at the resume point rather
                    // than at zero.
                    bytesTransferred += downloadedBytes
                    val buf = ByteArray(4096)
                    val randomAccessFile = FileUtil.newTempAttachmentFile(context, taskParameters?.id)

                    // The saved part is loaded into memory first so the new bytes are appended
                    // after it and the stream holds the whole file.
                    if (FileUtil.isExist(context, randomAccessFile?.path) && downloadedBytes > 0) {

                        try {
                            FileInputStream(randomAccessFile).use { f ->

                                f.copyTo(it, DEFAULT_BUFFER_SIZE)
                                broadcastProgress(bytesTransferred, totalLength)
                            }
                        } catch (e: GeneralSecurityException) {
                            throw IOException("Error when trying to initialize byteArrayOutputStream from temp file input stream (case of start download with range > 0)!")
                        }
                    }

                    var ended = false
                    while (true) {
                        val read = serverResponseBodyStream?.read(buf) ?: break

                        // no more data
                        if (read == -1) {
                            ended = true
                            break
                        }

                        // Once the task stops, the loop ends early and what was read so far is
                        // saved to the temp file for a later resume.
                        if (!running) {
                            break
                        }


                        it.write(buf, 0, read)
                        bytesTransferred += read
                        broadcastProgress(bytesTransferred, totalLength)
                    }

                    // a complete download goes to the downloaded stream, an incomplete one is kept in the temp file
                    if (bytesTransferred == totalLength || (connection.contentLength < 0 && ended)) {
                        // pass the result back via the downloaded stream
                        val id = httpParameters?.downloadedStream
                        // Only a download whose byte count equals the expected total, or one read
                        // to its end when no length is given, is handed over; the temp file is
                        // removed after that.
                        id?.provide(it.toByteArray().clone())
                        FileUtil.deleteQuietly(context, randomAccessFile)

                    } else {
                        // The file is overwritten with everything held in memory, old and new
                        // bytes together, ready for the next ranged request.
                        FileOutputStream(randomAccessFile, false).use {its ->
                            it.writeTo(its)
                        }
                    }
                }
            }
        }
    }


    @Throws(IOException::class, CloneNotSupportedException::class, JSONException::class)
    override fun transfer() {

        // When a temp file exists, its size replaces the request range as the resume point.
        var downloadedBytes = if (httpParameters != null) httpParameters!!.range else 0L
        val range = (if (httpParameters != null) httpParameters?.range else 0L) ?: 0L

        val randomAccessFile = FileUtil.newTempAttachmentFile(context, taskParameters?.id)
                ?: throw IOException("Error when trying to get range from temp file!")

        if (FileUtil.isExist(context, randomAccessFile.path)) {
            downloadedBytes = FileUtil.getFileSize(context, randomAccessFile.path)
        }

        // A Range header is sent only when the temp file size differs from the requested range;
        // for example, range 0 with 500 bytes on disk sends "bytes=500-".
        if (range != downloadedBytes) {
            httpParameters?.addRequestHeader("Range", "bytes=$downloadedBytes-")
        }
        // No length is given and fixed-length mode is off, because a download sends no body.
        connection.setHeaders(httpParameters?.requestHeaders, false, 0)
        downloadStream(downloadedBytes)
    }

    /**
     * Must match getRequestType() in OutputStreamDownloadRequest.
     */
    override fun getRequestType(): Int {
        return 4
    }

    override fun getFileLength(): Long {
        return if (taskParameters != null) {
            taskParameters!!.fileSize
        } else 0
    }

    companion object {
        private const val LOG_TAG = "OutputStreamDownloadTask"
    }

}
