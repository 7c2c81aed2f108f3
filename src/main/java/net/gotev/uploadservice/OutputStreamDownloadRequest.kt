/*
 * Builds a download request whose request type 4 pairs it with OutputStreamDownloadTask. That task
 * reads the response into memory and keeps unfinished bytes in a temp file obtained for the task
 * id. Setter overrides delegate to HttpOperationRequest and return this instance for chaining.
 */
package net.gotev.uploadservice

import android.content.Context
import java.io.FileNotFoundException
import net.gotev.uploadservice.http.CallbackUrlSource
import net.gotev.uploadservice.stream.DownloadedStream

/**
 * A download request. The downloaded data is handed to a [DownloadedStream].
 */
class OutputStreamDownloadRequest(context: Context?, operationId: String?, callbackUrlSource: CallbackUrlSource?) : HttpOperationRequest(context, operationId, null, callbackUrlSource) {
    override fun addHeader(headerName: String, headerValue: String?): OutputStreamDownloadRequest {
        super.addHeader(headerName, headerValue)
        return this
    }

    override fun setAutoDeleteSuccessfullyCompletedFiles(autoDeleteFiles: Boolean): OutputStreamDownloadRequest {
        super.setAutoDeleteSuccessfullyCompletedFiles(autoDeleteFiles)
        return this
    }

    override fun setBasicAuth(username: String?, password: String?): OutputStreamDownloadRequest {
        super.setBasicAuth(username, password)
        return this
    }
    override fun setCustomUserAgent(customUserAgent: String?): OutputStreamDownloadRequest{
        super.setCustomUserAgent(customUserAgent)
        return this
    }

    override fun setMaxRetries(maxRetries: Int): OutputStreamDownloadRequest {
        super.setMaxRetries(maxRetries)
        return this
    }


    override fun setNotificationConfig(config: OperationNotificationConfig): OutputStreamDownloadRequest {
        super.setNotificationConfig(config)
        return this
    }

    override fun setMethod(method: String?): OutputStreamDownloadRequest {
        super.setMethod(method)
        return this
    }

    /**
     * The task compares range with the temp file size and sends a Range header only when they
     * differ. Range 0 with 500 saved bytes sends bytes=500-, while range 500 with 500 saved bytes
     * sends none.
     */
    override fun setRange(range: Long): OutputStreamDownloadRequest {
        super.setRange(range)
        return this
    }

    override fun setUseTls(useTls: Boolean): OutputStreamDownloadRequest {
        super.setUseTls(useTls)
        return this
    }

    override fun setUsesFixedLengthStreamingMode(fixedLength: Boolean): OutputStreamDownloadRequest {
        // The argument is ignored and false is always passed; the download task also passes false
        // to setHeaders.
        super.setUsesFixedLengthStreamingMode(false)
        return this
    }

    /**
     * Must match getRequestType() in OutputStreamDownloadTask, which is also 4.
     */
    final override fun getRequestType(): Int {
        return 4
    }

    /**
     * Returns the parent type, so chained calls after it see only HttpOperationRequest methods.
     */
    override fun setDownloadStream(downloadedStream: DownloadedStream?): HttpOperationRequest {
        super.setDownloadStream(downloadedStream)
        return this
    }

    @Throws(FileNotFoundException::class, SecurityException::class)
    fun setFileToDownload(context: Context, path: String?): OutputStreamDownloadRequest{
        // Clearing first means a repeat call replaces the target file rather than adding another.
        operationParameters.files.clear()
        operationParameters.addFile(OperationFile(context, path, true))
        return this
    }
}
