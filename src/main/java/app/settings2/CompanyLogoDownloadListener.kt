/*
 * Receives cloud transfer events for the company logo and mostly logs them. When a transfer
 * starts, it also runs a ContextAction on the IO dispatcher of the application coroutine scope, so
 * the caller's thread is not blocked. Progress events are dropped.
 */
package app.settings2

import android.content.Context
import android.util.Pair
import app.audio.ContextAction
import app.upload.CloudTransferCallback
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CompanyLogoDownloadListener(private val context: Context) : CloudTransferCallback {

    override fun onTransferStarted(totalSize: Long, requestUUID: String) {
        Logger.d(Pair.create(TAG, "getOperationListenerCallback"), "SERVICE",
                "onCompleted with [requestUUID : $requestUUID, totalSize : $totalSize]")
        // The launch returns at once; the action runs later and its outcome is not reported back
        // here.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            // The logo is stored: clear OrganizationLogoNeedToUpdate (ContextAction kind 9).
            ContextAction(context, 9).invoke()
        }
    }
    override fun onTransferProgress(bytesUploaded: Long, bytesTotal: Long, requestUUID: String) {}

    /**
     * Every finished transfer is logged at error level with its response code, body and infection
     * flag, whatever the code is.
     */
    override fun onTransferFinished(responseCode: Int, requestUUID: String, isInfected: Boolean, responseBody: String?) {
        Logger.e(Pair.create(TAG, "getOperationListenerCallback"), "SERVICE",
                "onError with [requestUUID : $requestUUID, responseBody : $responseBody" +
                        ", responseCode : $responseCode, isInfected : $isInfected]")
    }

    override fun onStatusChanged(requestUUID: String, waiting: Boolean) {
        Logger.d(Pair.create(TAG, "getOperationListenerCallback"), "SERVICE",
                "onStarted with [requestUUID : $requestUUID, waiting : $waiting]")
    }

    companion object {
        /**
         * Used only as the first part of each log pair.
         */
        private const val TAG = "CompanyLogoDownloadManager"
    }
}
