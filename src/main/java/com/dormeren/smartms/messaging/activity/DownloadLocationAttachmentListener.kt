/*
 * Receives download events for a location attachment and turns a finished download into a
 * LocationAttachment for the caller's callback. onDownloading shows a progress dialog on the
 * activity, and onComplete and onError dismiss it. On completion the downloaded file path is
 * combined with the MapLocation's coordinates and accuracy. When the location has no address, one
 * is first looked up asynchronously from its coordinates. The callback is reached only from
 * onComplete and only while the activity is neither finishing nor destroyed, so a download error
 * never produces an attachment.
 */
package com.dormeren.smartms.messaging.activity

import android.content.DialogInterface
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestAddressListener
import com.dormeren.smartms.lib.core.api.messaging.STWDownloadAttachmentLocationListener
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.data.item.LocationAttachment

import app.dialog.ProgressDialogs
import app.map2.MapLocation
import app.util.StringUtils

/**
 * position supplies the coordinates, accuracy and optional address of every attachment built here,
 * and attachmentResultCallback receives each one.
 */
internal class DownloadLocationAttachmentListener(
    private val activity: BaseMessageActivity,
    private val position: MapLocation,
    private val attachmentResultCallback: ((LocationAttachment) -> Unit)
) : STWDownloadAttachmentLocationListener {

    /**
     * filePath is nullable and is copied into thumbnailPath as is in every branch, so a null path
     * gives an attachment with a null thumbnailPath.
     */
    override fun onComplete(filePath: String?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseMessageActivity", "downloadLocationAttachment"),
            "ATTACHMENT",
            " complete downloading attachment"
        )
        // The dismiss comes before the liveness check, so the dialog shown by onDownloading is
        // closed even when the activity is going away.
        ProgressDialogs.dismiss(activity)
        // Returning here means neither the address lookup nor the callback runs for a finishing or
        // destroyed activity.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        // No address known for this position yet: resolve it from the coordinates
        if (StringUtils.isEmpty(position.address)) {
            // The lookup is asynchronous: the attachment is delivered later from one of the two
            // listener methods below, not from this call.
            STWGeolocationApi.getAddressFromPosition(
                position.latitude,
                position.longitude,
                object : STWRequestAddressListener {
                    override fun onComplete(address: String) {
                        val locationAttachment = LocationAttachment()
                        locationAttachment.thumbnailPath = filePath
                        locationAttachment.latitude = position.latitude.toString()
                        locationAttachment.longitude = position.longitude.toString()
                        // Accuracy is truncated toward zero before formatting, so 12.7 becomes
                        // "12"; isAddressType is false in every branch.
                        locationAttachment.accuracy = position.accuracy.toInt().toString()
                        locationAttachment.address = address
                        locationAttachment.isAddressType = false
                        attachmentResultCallback(locationAttachment)
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("BaseMessageActivity", "downloadLocationAttachment"),
                            "ATTACHMENT",
                            "filePath $filePath"
                        )
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("BaseMessageActivity", "downloadLocationAttachment"),
                            "ATTACHMENT",
                            "getLatitude ${position.latitude}"
                        )
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("BaseMessageActivity", "downloadLocationAttachment"),
                            "ATTACHMENT",
                            "address $address"
                        )
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("BaseMessageActivity", "downloadLocationAttachment"),
                            "ATTACHMENT",
                            "locationAttachment $locationAttachment"
                        )
                    }

                    // A failed lookup still delivers the attachment, with an empty address, so the
                    // caller gets the coordinates even when no address was found.
                    override fun onError(error: GeolocationError) {
                        val locationAttachment = LocationAttachment()
                        locationAttachment.thumbnailPath = filePath
                        locationAttachment.latitude = position.latitude.toString()
                        locationAttachment.longitude = position.longitude.toString()
                        locationAttachment.accuracy = position.accuracy.toInt().toString()
                        locationAttachment.address = ""
                        locationAttachment.isAddressType = false
                        attachmentResultCallback(locationAttachment)
                    }
                }
            )
        } else {
            // The position's own address is used unchanged, and the attachment is delivered
            // synchronously within onComplete.
            val locationAttachment = LocationAttachment()
            locationAttachment.thumbnailPath = filePath
            locationAttachment.latitude = position.latitude.toString()
            locationAttachment.longitude = position.longitude.toString()
            locationAttachment.accuracy = position.accuracy.toInt().toString()
            locationAttachment.address = position.address
            locationAttachment.isAddressType = false
            attachmentResultCallback(locationAttachment)
            ProgressDialogs.dismiss(activity)
        }
    }

    override fun onDownloading() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseMessageActivity", "downloadLocationAttachment"),
            "ATTACHMENT",
            "Downloading attachment"
        )
        // show may return null, and the cancel listener is attached only when a dialog is
        // returned.
        ProgressDialogs.show(
            activity,
            null,
            null,
            true
        )?.apply { setOnCancelListener { onDownloadingCanceled(it) } }
    }

    /**
     * A failed download only closes the dialog and logs, and attachmentResultCallback is not
     * called.
     */
    override fun onError() {
        ProgressDialogs.dismiss(activity)
        STWLoggerHelper.LOGGER.w(
            Pair.create("BaseMessageActivity", "downloadLocationAttachment"),
            "ATTACHMENT",
            "downloading attachment produce an error"
        )
    }

    /**
     * Cancelling the progress dialog only logs here, and nothing else in this listener reacts to
     * it.
     */
    private fun onDownloadingCanceled(dialog: DialogInterface) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseMessageActivity", "downloadLocationAttachment"),
            "GEOLOC",
            "onDownloading : Progress dialog canceled"
        )
    }

}
