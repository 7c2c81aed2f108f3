/*
 * Handles the transfer callbacks for one subscriber's picture download. Each finished request's
 * UUID goes into a set and the updated subscriber into a list, both supplied by the caller.
 * Progress and status callbacks do nothing. Once the set holds as many UUIDs as there are
 * requests, all collected subscribers are written out through ContactsUpdater in one call.
 */
package app.contacts4

import app.data.entity.SubscriberEntity
import app.data.entity.ContactEntity

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.logger.Logger

import app.giphy.util.ContactsUpdater
import java.util.ArrayList
import java.util.HashSet

import app.upload.CloudTransferCallback

class SubscriberPictureDownloader(
    val completedUuids: HashSet<String>,
    val subscriber: SubscriberEntity,
    val filePath: String,
    val results: ArrayList<SubscriberEntity>,
    val requests: List<Any>,
    val context: Context
) : CloudTransferCallback {
    override fun onTransferProgress(size: Long, total: Long, requestUUID: String) {}
    override fun onStatusChanged(requestUUID: String, flag: Boolean) {}
    /**
     * Counts the request as done and stores the subscriber with the downloaded file as its photo and its picture timestamp stripped of dashes.
     */
    override fun onTransferStarted(size: Long, requestUUID: String) {
        Logger.d(
            Pair.create("SubscriberPictureDownloader", "onCompleted"),
            "SUBSCRIBER_PICTURE",
            "success of download subscriber picture"
        )
        // The set is a HashSet, so a repeated UUID is not counted twice toward the completion
        // check.
        completedUuids.add(requestUUID)
        val subscriberEntity = subscriber
        val contactEntity: ContactEntity? = subscriberEntity.contactEntity
        if (contactEntity != null) {
            contactEntity.photoUri = filePath
        }
        if (contactEntity != null) {
            val pictureTimestamp = contactEntity.pictureTimestamp
            // Dashes are removed, so a timestamp of 1-2-3 is stored as 123; a null timestamp stays
            // null.
            contactEntity.pictureTimestamp = pictureTimestamp?.replace("-", "")
        }
        results.add(subscriberEntity)
        if (completedUuids.size == requests.size) {
            ContactsUpdater.updateSubscriberPictureTimestamps(context, results)
        }
    }

    override fun onTransferFinished(statusCode: Int, requestUUID: String, flag: Boolean, message: String) {
        Logger.d(
            Pair.create("SubscriberPictureDownloader", "onError"),
            "SUBSCRIBER_PICTURE",
            "fail of download subscriber picture"
        )
        completedUuids.add(requestUUID)
        // Only 404 keeps the subscriber, marking picture timestamp "0"; other failures count as done but
        // leave it out of the update.
        if (statusCode == 404) {
            val subscriberEntity = subscriber
            val contactEntity = subscriberEntity.contactEntity
            if (contactEntity != null) {
                contactEntity.pictureTimestamp = "0"
            }
            results.add(subscriberEntity)
        }
        // Example: with three requests where two succeed and one fails with 500, the set ends with
        // three UUIDs and the list with two subscribers, so the update runs once with those two.
        if (completedUuids.size == requests.size) {
            ContactsUpdater.updateSubscriberPictureTimestamps(context, results)
        }
    }
}
