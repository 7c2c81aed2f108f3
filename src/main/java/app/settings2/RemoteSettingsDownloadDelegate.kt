/*
 * Handles the outcome of the remote settings file download started by RemoteSettingsManager. On a
 * 200 response it hands back to RemoteSettingsManager.retryDownloadRemoteSettingsIfNeeded, which
 * finds the file now on disk. Any other outcome deletes the file at settingsFilePath. Cancel and
 * error also register the RemoteSettings network receiver, so that another attempt can follow when
 * connectivity returns.
 */
package app.settings2

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import app.media.FileUtils
import com.dormeren.smartms.lib.logger.Logger
import device2.NetworkComponent
import device2.NetworkManager
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.OperationStatusDelegate
import net.gotev.uploadservice.ServerResponse
import core.SdkEnvironment
import kotlinx.coroutines.launch

/**
 * settingsFilePath must be the same path given to setFileToDownload, since every failure branch
 * deletes it.
 */
internal class RemoteSettingsDownloadDelegate(
    private val context: Context,
    private val settingsFilePath: String
) : OperationStatusDelegate {

    override fun onProgress(info: OperationInfo?) {}

    override fun onCancelled(info: OperationInfo?) {
        //Called when the binary file has been canceled.
        Logger.d(
            Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), "Remote_Settings",
            "Settings file is downloading is cancelled"
        )
        // Remove the downloaded temp settings file
        FileUtils.deleteFileByPath(settingsFilePath)
        // Start listening to NetworkManager
        NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.RemoteSettings)
    }

    /**
     * A null info or response falls back to null or 0 in the log, and a null httpCode is treated
     * as a failed download.
     */
    override fun onCompleted(info: OperationInfo?, serverResponse: ServerResponse?) {
        //Called when the binary file has been downloaded successfully

        val serverResponseBytes: ByteArray? = serverResponse?.body
        val httpStatusCode: Int? = serverResponse?.httpCode
        val totalBytes = info?.totalBytes ?: 0L
        val uploadBytes = info?.completedBytes ?: 0L
        val requestID = info?.operationId
        val responseBody = serverResponse?.bodyAsString

        Logger.d(
            Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), "Remote_Settings",
            "Download completed [requestID : $requestID, HTTP code : $httpStatusCode" +
                    ", totalBytes : $totalBytes, uploadBytes = $uploadBytes, bodyByte = $serverResponseBytes" +
                    ", getBodyAsString = $responseBody]"
        )

        val filePath = settingsFilePath
        // Example: 200 keeps the file and schedules the retry check. The code configured as
        // virus_scanner_http_error_code, or any other code such as 500, deletes the file without
        // registering for a network retry.
        if (httpStatusCode != null) {
            if (httpStatusCode == 200) {
                // Handle the logic if the remote settings file has been downloaded successfully.
                SdkEnvironment.mApplicationCoroutineScope.launch {
                    RemoteSettingsManager.retryDownloadRemoteSettingsIfNeeded(context)
                }

            } else if (httpStatusCode == context.resources.getInteger(R.integer.virus_scanner_http_error_code)) {
                Logger.w(
                    Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), "Remote_Settings",
                    "Settings file is infected"
                )
                FileUtils.deleteFileByPath(filePath)
            } else {
                Logger.w(
                    Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), "Remote_Settings",
                    "the server returned an error with code = $httpStatusCode"
                )
                FileUtils.deleteFileByPath(filePath)
            }
        } else {
            Logger.w(
                Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), "Remote_Settings",
                "An error occurred when downloading the file"
            )
            FileUtils.deleteFileByPath(filePath)
        }
    }

    /**
     * Does the same cleanup as onCancelled: the file is removed and the network receiver is
     * registered for a later attempt.
     */
    override fun onError(info: OperationInfo?, exception: Exception?) {
        Logger.e(
            Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), exception, "Remote_Settings",
            "Error while downloading remote settings"
        )
        // Remove the downloaded temp settings file
        FileUtils.deleteFileByPath(settingsFilePath)
        // Start listening to NetworkManager
        NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.RemoteSettings)
    }
}
