/*
 * Retries profile picture downloads for the subscribers that the contact DAO reports as still
 * needing one. For each subscriber not already being downloaded, it starts a download into a
 * number-named .jpg under the storage root, or, while messaging connectivity is unavailable,
 * registers the picture component as a network listener instead. One result list and one string
 * set are created per call and passed to every download callback, together with the full
 * subscriber list. The shared retry flag is cleared at the end.
 */
package com.dormeren.smartms.lib.core.data.sync.task.contact

import app.contacts4.SubscriberPictureDownloader
import ac.SubscriberPictureInfo
import android.content.Context
import android.util.Pair
import device2.NetworkManager
import device2.NetworkComponent
import com.dormeren.smartms.lib.logger.Logger
import gg.AttachmentDownloadService
import java.io.File
import mc.Storage
import database.DatabaseProvider
import sc.PictureDownloadCallback
import sc.SubscriberPictureRetryState

internal suspend fun SubscriberPictureDownloader.retryDownload(context: Context) {
    // A null result skips the loop and only logs; an empty list runs the loop zero times.
    DatabaseProvider.getDatabase(context).contactDao().subscribersNeedPictureDownload()?.let { allSubscribers ->
        Logger.d(Pair.create("SubscriberPictureDownloader", "retryDownload"), "SUBSCRIBER_PICTURE",
                "subscribersNeedPictureDownload size : ${allSubscribers.size} ")
        val registeredComponent = NetworkComponent.SubscriberPicture

        // One instance of each collection is passed to every callback started in this call.
        val downloadedSubscribers = ArrayList<SubscriberPictureInfo>()
        val retryNumber = HashSet<String>()
        // retry download for not downloaded pictures
        allSubscribers.forEach { subscriberPictureInfo ->
            Logger.d(Pair.create("SubscriberPictureDownloader", "loadSubscriberPictures"), "SUBSCRIBER_PICTURE",
                    "load picture for subscriber : ${subscriberPictureInfo.subscriber.number} with picture timestamp: ${subscriberPictureInfo.contact?.pictureTimestamp} ")
            val subscriberNumber = subscriberPictureInfo.subscriber.number
            // For example, subscriber number 123 gives the root path, the platform separator, then
            // 123.jpg.
            val filePath = "${Storage.rootPath()}${File.separator}${subscriberPictureInfo.subscriber.number}.jpg"
            // skip pictures that are already in the download queue
            if (!AttachmentDownloadService.isDownloading(subscriberNumber)) {
                // check if network is available
                if (!NetworkManager.getInstance().imSendingAvailable()) {
                    Logger.d(Pair.create("SubscriberPictureDownloader", "loadSubscriberPictures"), "SUBSCRIBER_PICTURE",
                            "listen to network until become available then start " +
                            "retry download ContactsPicture")
                    // listen to network until become available then start download ProfilePicture
                    NetworkManager.getInstance().registerNetworkReceiver(registeredComponent)
                    // Skips only this subscriber, so each later subscriber repeats the network
                    // check and the registration.
                    return@forEach
                }
                NetworkManager.getInstance().unregisterNetworkReceiver(registeredComponent)
                // start download
                AttachmentDownloadService.downloadProfilePicture(subscriberNumber,
                        subscriberPictureInfo.subscriber.robot == 1L,
                        filePath, PictureDownloadCallback(retryNumber, subscriberPictureInfo, filePath, downloadedSubscribers, allSubscribers, context))
            }
        }
    } ?: Logger.d(Pair.create("SubscriberPictureDownloader", "retryDownload"), "SUBSCRIBER_PICTURE",
            "no subscriber need picture download ")
    // Reached on both the null and the non-null path.
    SubscriberPictureRetryState.retrying = false
}
