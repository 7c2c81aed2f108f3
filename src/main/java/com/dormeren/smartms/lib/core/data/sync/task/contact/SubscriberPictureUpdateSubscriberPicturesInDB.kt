/*
 * Writes the downloaded subscribers' picture data through the contact DAO's updatePictures in one
 * call, using the database for the given context.
 */
package com.dormeren.smartms.lib.core.data.sync.task.contact

import app.contacts4.SubscriberPictureDownloader
import ac.SubscriberPictureInfo
import android.content.Context
import database.DatabaseProvider

internal suspend fun SubscriberPictureDownloader.updateSubscriberPicturesInDB(context: Context, downloadedSubscribers: List<SubscriberPictureInfo>) {
    DatabaseProvider.getDatabase(context).contactDao().updatePictures(downloadedSubscribers)
}
