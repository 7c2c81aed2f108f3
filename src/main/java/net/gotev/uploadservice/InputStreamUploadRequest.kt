/*
 * Builds an upload request whose body is read from an UploadStreamReader. Request type 3 pairs it
 * with InputStreamUploadTask. Each setter override delegates to HttpOperationRequest and returns
 * this instance typed as InputStreamUploadRequest, so setters can be chained. The upload task
 * reads the range and fixed-length settings when it sizes and sends the body.
 */
package net.gotev.uploadservice

import android.content.Context
import java.io.FileNotFoundException
import net.gotev.uploadservice.http.CallbackUrlSource
import net.gotev.uploadservice.stream.UploadStreamReader

class InputStreamUploadRequest(context: Context?, operationId: String?, callbackUrlSource: CallbackUrlSource?) : HttpOperationRequest(context, operationId, null, callbackUrlSource) {
    override fun setAutoDeleteSuccessfullyCompletedFiles(autoDeleteFiles: Boolean): InputStreamUploadRequest {
        super.setAutoDeleteSuccessfullyCompletedFiles(autoDeleteFiles)
        return this
    }

    override fun setMaxRetries(maxRetries: Int): InputStreamUploadRequest {
        super.setMaxRetries(maxRetries)
        return this
    }

    override fun setNotificationConfig(config: OperationNotificationConfig): InputStreamUploadRequest {
        super.setNotificationConfig(config)
        return this
    }

    override fun addHeader(headerName: String, headerValue: String?): InputStreamUploadRequest {
        super.addHeader(headerName, headerValue)
        return this
    }

    override fun setBasicAuth(username: String?, password: String?): InputStreamUploadRequest {
        super.setBasicAuth(username, password)
        return this
    }

    override fun setCustomUserAgent(customUserAgent: String?): InputStreamUploadRequest {
        super.setCustomUserAgent(customUserAgent)
        return this
    }

    override fun setMethod(method: String?): InputStreamUploadRequest {
        super.setMethod(method)
        return this
    }

    /**
     * The upload task treats range as bytes already sent and subtracts it from the file length, so
     * a 1000-byte file with range 400 gets headers for 600 bytes.
     */
    override fun setRange(range: Long): InputStreamUploadRequest {
        super.setRange(range)
        return this
    }

    override fun setUseTls(useTls: Boolean): InputStreamUploadRequest {
        super.setUseTls(useTls)
        return this
    }

    override fun setUsesFixedLengthStreamingMode(fixedLength: Boolean): InputStreamUploadRequest {
        super.setUsesFixedLengthStreamingMode(fixedLength)
        return this
    }


    /**
     * Must match the value returned by getRequestType() in InputStreamUploadTask, which is also 3.
     */
    final override fun getRequestType(): Int {
        return 3
    }

    /**
     * Sets the file of the request
     * @param context context
     * @param path full path of the file to upload
     * @return [InputStreamUploadRequest]
     */
    @Throws(FileNotFoundException::class, SecurityException::class)
    fun setFileToUpload(context: Context, path: String): InputStreamUploadRequest {
        // Clearing first means a repeat call replaces the file instead of adding a second one.
        operationParameters.files.clear()
        // If OperationFile throws, the clear above has already run, so the request is left with no
        // file.
        operationParameters.addFile(OperationFile(context, path))
        return this
    }

    /**
     * Returns the parent type, so a chain that continues after this call reaches only
     * HttpOperationRequest methods.
     */
    override fun setInputStreamReader(iInputStreamReader: UploadStreamReader?): HttpOperationRequest {
        super.setInputStreamReader(iInputStreamReader)
        return this
    }
}
