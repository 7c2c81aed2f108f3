/*
 * Routes upload and download transfer events to one of two handler families, chosen by `type`: 0
 * means a profile-picture upload, any other value a My Rules package download. The success work
 * runs from onTransferStarted: the download side logs completion, and the upload side launches a
 * follow-up picture task. onTransferFinished carries the failure path: it logs, clears the stored
 * upload transaction id, shows an infection notice when needed and reports an error code. Progress
 * events do nothing, and status changes are only logged.
 */
package com.dormeren.smartms.lib.core.service

import android.util.Pair
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem
import com.dormeren.smartms.lib.logger.Logger
import java.io.File
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tasks.BackgroundTaskRunner
import pictures.PictureTask
import app.di.PreferenceStore
import app.upload.CloudTransferCallback
import kotlinx.coroutines.CoroutineScope
import app.messaging3.AttachmentManager

/**
 * `secondary` must hold a File and `tertiary` a SettingsRequestCallback, or either may be null,
 * because the upload handlers cast them. `primary` is never read in this class. Any `type` other
 * than 0, including negative values, selects the download handlers.
 */
public class AccountAvailabilityCallback(
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?,
    @JvmField val type: Int,
    @JvmField val tertiary: Any?
) : CloudTransferCallback {
    /**
     * Both families treat this event as completion. Success is therefore signalled here rather
     * than in onTransferFinished.
     */
    override fun onTransferStarted(totalSize : Long, requestUUID : String?) {
        when (this.type) {
            0 -> sendUploadProfilePictureRequest(totalSize, requestUUID)
            else -> downloadMyRulesPackageRequest(totalSize, requestUUID)
        }
    }

    /**
     * This always goes to the failure handlers. statusCode, isInfected and responseBody feed
     * logging and the infection notice only.
     */
    override fun onTransferFinished(
        statusCode : Int,
        requestUUID : String?,
        isInfected : Boolean,
        responseBody : String?
    ) {
        when (this.type) {
            0 -> sendUploadProfilePictureRequest(statusCode, requestUUID, isInfected, responseBody)
            else -> downloadMyRulesPackageRequest(statusCode, requestUUID, isInfected, responseBody)
        }
    }

    /**
     * Both progress handlers are empty, so progress updates have no effect.
     */
    override fun onTransferProgress(currentSize : Long, totalSize : Long, requestUUID : String?) {
        when (this.type) {
            0 -> sendUploadProfilePictureRequest(currentSize, totalSize, requestUUID)
            else -> downloadMyRulesPackageRequest(currentSize, totalSize, requestUUID)
        }
    }

    override fun onStatusChanged(requestUUID : String?, waiting : Boolean) {
        when (this.type) {
            0 -> sendUploadProfilePictureRequest(requestUUID, waiting)
            else -> downloadMyRulesPackageRequest(requestUUID, waiting)
        }
    }

    private fun downloadMyRulesPackageRequest(totalSize : Long, requestUUID : String?) {
        Logger.i(Pair.create("MyRulesDownloadManager", "onCompleted"), "MY_RULES", "Download My Rules Package Completed")
    }
    private fun downloadMyRulesPackageRequest(
        statusCode : Int,
        requestUUID : String?,
        isInfected : Boolean,
        responseBody : String?
    ) {
        Logger.w(Pair.create("MyRulesDownloadManager", "onError"), "MY_RULES", "An error occurred while downloading My Rules package")
    }

    private fun downloadMyRulesPackageRequest(totalSize : Long, currentSize : Long, requestUUID : String?) {
    }

    private fun downloadMyRulesPackageRequest(requestUUID : String?, waiting : Boolean) {
        Logger.d(Pair.create("MyRulesDownloadManager", "onStarted"), "MY_RULES", "Download My Rules Package Started")
    }


    private fun sendUploadProfilePictureRequest(totalSize: Long, requestUUID: String?) {
        Logger.d(
            Pair.create(
                "SmartMSSettingsManager",
                "sendUploadProfilePictureRequest"
            ), "SETTINGS|SETTINGS_USER",
            " sendUploadProfilePictureRequest success : "
        )
        // The nullable cast lets null through but throws ClassCastException if `secondary` holds
        // anything other than a File.
        val copyUpploadedPhotoToGrid = PictureTask(13, this, this.secondary as File?)
        // A null requestUUID is passed on as an empty string, never as null.
        val removeNotification =
            com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem(
                this.tertiary as SettingsRequestCallback?,
                requestUUID.orEmpty()
            )
        // The runner object is cast to the suspend block type before launch. If it does not
        // implement that function type, the exception is thrown here in the callback, not inside
        // the coroutine.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO, block = BackgroundTaskRunner(copyUpploadedPhotoToGrid, removeNotification, null, 10) as suspend CoroutineScope.() -> Unit)
    }

    private fun sendUploadProfilePictureRequest(
        statusCode: Int,
        requestUUID: String?,
        isInfected: Boolean,
        responseBody: String?
    ) {
        Logger.e(
            Pair.create(
                "SmartMSSettingsManager",
                "sendUploadProfilePictureRequest"
            ), "SERVICE",
            "onError with [requestUUID : , responseCode : $statusCode, responseBody : $responseBody, isInfected : $isInfected]"
        )
        // This overwrites the stored upload transaction UUID with an empty string. A later read
        // then no longer finds this failed request's id.
        val environment = SdkEnvironment.sdkState
        PreferenceStore.getPreferences(environment.context).putString(
            "upload_picture_transaction_uuid",
            ""
        )
        Logger.w(
            Pair.create(
                "SmartMSSettingsManager",
                "sendUploadProfilePictureRequest"
            ), "SETTINGS|SETTINGS_USER",
            "sendUploadProfilePictureRequest failed : isInfected = $isInfected"
        )
        // Only infected uploads raise the antivirus notice, and they pass no thread id.
        if (isInfected) {
            AttachmentManager.notifyInfected(environment.context, "AV_ACCOUNT", null)
        }
        // The error code is reported after every failure, infected or not. If `tertiary` is null,
        // the call is skipped.
        val copyOfSelectedPhoto = this.tertiary as SettingsRequestCallback?
        copyOfSelectedPhoto?.onErrorCode(0)
    }


    private fun sendUploadProfilePictureRequest(currentSize: Long, totalSize: Long, requestUUID: String?) {

    }

    /**
     * A status change, whether waiting or not, is only logged here and updates no state.
     */
    private fun sendUploadProfilePictureRequest(requestUUID: String?, waiting: Boolean) {
        Logger.d(
            Pair.create(
                "SmartMSSettingsManager",
                "sendUploadProfilePictureRequest"
            ), "SERVICE",
            "onStarted with [requestUUID : $requestUUID, waiting : $waiting]"
        )
    }
}
