/*
 * Runs one of five background jobs picked by taskId: reading a saved sort type, marking an
 * attachment as played, downloading subscriber profile pictures, starting retry of old requests at
 * app start, or handing a callback to SipRetryManager. index is the job's argument: job 0 uses it
 * as the sort-type key and job 1 as the attachment id, and the two-argument constructor sets it to
 * 0. run is the only public entry point and returns the job's value: an int, an update count or
 * null, or Unit. The picture job shares AttachmentDownloadListener's pendingDownloads map with
 * other download code and synchronizes on it when adding or removing entries.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.attachment.download.AttachmentDownloadListener
import app.background.BackgroundTaskCoroutine
import app.coroutines.runBackgroundTask
import app.data.entity.SubscriberEntity
import database.DatabaseProvider
import app.di.PreferenceStore
import app.async.tasks.DownloadUrlSource
import core.SdkEnvironment
import app.storage.SecureFileStorage
import app.media.FileUtilImpl
import app.media.FileUtils
import app.media.StringUtil
import device2.NetworkComponent
import device2.NetworkManager
import app.contacts4.SubscriberPictureDownloader
import app.giphy.util.ContactsUpdater
import app.sip.SipRetryManager
import app.storage2.AppStorage
import com.dormeren.smartms.lib.core.data.item.ProfilePictureAttachment
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.gotev.uploadservice.BinaryDownloadRequest
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.net.MalformedURLException
import java.util.ArrayList
import java.util.HashSet

class ProcessBackgroundTask(private val context: Context, private val index: Int, private val taskId: Int) {

    constructor(context: Context, taskId: Int) : this(context, 0, taskId)

    // taskId selects which piece of work this task performs
    suspend fun run(): Any? = when (taskId) {
        // Task ids 0 to 3 map to the cases here; every other value, negatives included, runs
        // startRetry.
        0 -> getProcessSortType()
        1 -> setAttachmentWasPlayed()
        2 -> downloadSubscriberImages()
        3 -> handleAppStarted()
        else -> startRetry()
    }

    /**
     * Reads "sort_types" as a JSON object keyed by index as text and returns its number truncated
     * to an int, e.g. {"2": 1.7} with index 2 gives 1. A missing or empty preference, a missing
     * key, or unparsable JSON all give 0, and only the parse failure is logged.
     */
    private fun getProcessSortType(): Any {
        val preferences = PreferenceStore.getPreferences(this.context)
        val sortTypesString = preferences.getString("sort_types", "")
        var result = 0
        if (sortTypesString != null && sortTypesString.isNotEmpty()) {
            try {
                val sortTypes = JSONObject(sortTypesString)
                if (sortTypes.has(index.toString())) {
                    val x = sortTypes.getDouble(index.toString())
                    result = x.toInt()
                }
            } catch (e: Exception) {
                Logger.w(
                    Pair.create("ProcessManager", "getSortType"), "MY_BUSINESS_PROCESS",
                    "Cannot parse sort types!"
                )
            }
        }
        return result
    }

    /**
     * Loads the attachment whose id is index and rewrites its extra JSON so it holds only the old
     * duration, as a string, plus wasPlayed=true; any other keys in the old extra are not carried
     * over. Returns null when no attachment has that id, otherwise the row count from
     * updateAttachment. An existing extra that is not valid JSON makes JSONObject throw out of
     * this method.
     */
    private fun setAttachmentWasPlayed(): Any? {
        val db = DatabaseProvider.getInstance(context)
        val attachmentDao = db.attachmentDao()
        val attachment =
            attachmentDao.findAttachmentById(index) ?: return null
        val extra = JSONObject()
        attachment.extra?.let {
            val json = JSONObject(it)
            extra.put("duration", json.optString("duration"))
        }
        extra.put("wasPlayed", true)
        attachment.extra = extra.toString()
        val attachmentResult = attachmentDao.updateAttachment(attachment)
        // The cache entry keyed by the id is cleared only when a row was actually updated.
        if (attachmentResult != 0) {
            val position = attachment.id.toString()
            AttachmentDataProvider.attachmentCache.remove(position)
            return attachmentResult
        }
        return attachmentResult
    }

    /**
     * Walks every subscriber the database flags as needing a picture and starts one download per
     * subscriber into the attachments dir as <international number>.jpg, e.g. number +100 gives
     * .../+100.jpg. Subscribers already in pendingDownloads are skipped. Each
     * SubscriberPictureDownloader receives the shared handled set, downloaded list and full list,
     * so the listeners of one pass share that state. retryOngoing is reset at the end whether or
     * not any subscriber was found.
     */
    private suspend fun downloadSubscriberImages() {
        val list: List<SubscriberEntity>? =
            DatabaseProvider.getInstance(this.context).phoneDao().getSubscribersNeedPictureDownload()
        if (list != null) {
            Logger.d(
                Pair.create("SubscriberPictureDownloader", "retryDownload"), "SUBSCRIBER_PICTURE",
                "subscribersNeedPictureDownload size : ${list.size} "
            )
            val downloadedSubscribers = ArrayList<SubscriberEntity>()
            val handledSubscribers = HashSet<String>()
            for (subscriber in list) {
                Logger.d(
                    Pair.create("SubscriberPictureDownloader", "loadSubscriberPictures"), "SUBSCRIBER_PICTURE",
                    "load picture for subscriber : ${subscriber.phonesEntity.internationalNumber} with picture timestamp: " +
                        "${subscriber.contactEntity?.pictureTimestamp} "
                )
                val phoneNumber = subscriber.phonesEntity.internationalNumber
                val filePath =
                    "${AppStorage.getAttachmentsDir()}${File.separator}${subscriber.phonesEntity.internationalNumber}.jpg"
                val downloadService = AttachmentDownloadListener.instance
                // pendingDownloads is keyed by the international number, which is also the
                // attachment id, so a number already downloading is not started twice.
                if (!downloadService.pendingDownloads.containsKey(phoneNumber)) {
                    // When sending is unavailable, a SubscriberPicture network receiver is
                    // registered and this subscriber is skipped; every later subscriber in the
                    // loop meets the same check.
                    if (!NetworkManager.getInstance().imSendingAvailable()) {
                        Logger.d(
                            Pair.create("SubscriberPictureDownloader", "loadSubscriberPictures"), "SUBSCRIBER_PICTURE",
                            "listen to network until become available then start retry download ContactsPicture"
                        )
                        NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.SubscriberPicture)
                        continue
                    }
                    // With network available, any receiver registered for an earlier subscriber is
                    // dropped before the download is set up.
                    NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.SubscriberPicture)
                    val listener = SubscriberPictureDownloader(
                        handledSubscribers, subscriber, filePath, downloadedSubscribers, list, this.context
                    )
                    val attachmentId = subscriber.phonesEntity.internationalNumber
                    val attachment = ProfilePictureAttachment()
                    attachment.setAttachmentId(attachmentId)
                    attachment.setRobot(!subscriber.phonesEntity.robotType.isNullOrEmpty())
                    attachment.setImageType(1)
                    // An earlier file is deleted so the download starts fresh (MyRulesDownloadManager does the same).
                    if (FileUtilImpl.isExist(filePath)) {
                        FileUtils.deleteFileByPath(filePath)
                    }
                    attachment.setAttachmentPath(filePath)
                    if (StringUtil.isEmpty(attachmentId)) {
                        Logger.w(
                            Pair.create("AttachmentDownloadService", "downloadProfilePicture"),
                            "CONTACT", " phoneNumber is null"
                        )
                        continue
                    }
                    if (StringUtil.isEmpty(filePath)) {
                        Logger.w(
                            Pair.create("AttachmentDownloadService", "downloadProfilePicture"),
                            "CONTACT", " filePath is null"
                        )
                        continue
                    }
                    if (downloadService.pendingDownloads.containsKey(attachmentId)) {
                        Logger.w(
                            Pair.create("AttachmentDownloadService", "downloadProfilePicture"),
                            "CONTACT", " attachment already in the queue"
                        )
                        continue
                    }
                    // If the file cannot be created, the listener gets a failed onTransferFinished
                    // call right away and no request is started.
                    val file = FileUtils.createFile(filePath)
                    if (file == null) {
                        Logger.w(
                            Pair.create("AttachmentDownloadService", "downloadProfilePicture"),
                            "CONTACT", "profile picture file is null!"
                        )
                        listener.onTransferFinished(0, attachmentId, false, "")
                        continue
                    }
                    // The range is the byte size stored at filePath after the delete and create
                    // steps, and it is passed to setRange on the request.
                    val range = FileUtils.getStoredFileSize(filePath)
                    Logger.d(
                        Pair.create("AttachmentDownloadService", "downloadProfilePicture"),
                        "CONTACT", "[range : $range"
                    )
                    try {
                        // The entry is added before the request starts, so any other check of
                        // pendingDownloads already sees this number as in progress.
                        synchronized(downloadService.pendingDownloads) {
                            downloadService.pendingDownloads.put(attachmentId, listener)
                        }
                        val environment = SdkEnvironment.sdkState
                        BinaryDownloadRequest(
                            environment.context, attachmentId, SecureFileStorage(),
                            DownloadUrlSource(attachmentId, 2)
                        ).setMethod("GET").setRange(range)
                            .setFileToDownload(environment.context, file.absolutePath)
                            .setAutoDeleteSuccessfullyCompletedFiles(false)
                            .setUsesFixedLengthStreamingMode(true).setMaxRetries(3)
                            .setDelegate(downloadService.statusDelegate).startOperation()
                    } catch (e: FileNotFoundException) {
                        // Each caught failure removes the pending entry again, so a later pass can
                        // pick this subscriber up; exception types other than these four are not
                        // caught here.
                        Logger.e(
                            Pair.create("AttachmentDownloadService", "downloadProfilePicture"), e,
                            "CONTACT", " an error occurred while downloading attachment"
                        )
                        synchronized(downloadService.pendingDownloads) {
                            downloadService.pendingDownloads.remove(attachmentId)
                        }
                    } catch (e: MalformedURLException) {
                        Logger.e(
                            Pair.create("AttachmentDownloadService", "downloadProfilePicture"), e,
                            "CONTACT", " an error occurred while downloading attachment"
                        )
                        synchronized(downloadService.pendingDownloads) {
                            downloadService.pendingDownloads.remove(attachmentId)
                        }
                    } catch (e: IllegalArgumentException) {
                        Logger.e(
                            Pair.create("AttachmentDownloadService", "downloadProfilePicture"), e,
                            "CONTACT", " Missing some arguments"
                        )
                        synchronized(downloadService.pendingDownloads) {
                            downloadService.pendingDownloads.remove(attachmentId)
                        }
                    } catch (e: SecurityException) {
                        Logger.e(
                            Pair.create("AttachmentDownloadService", "downloadProfilePicture"), e,
                            "CONTACT", " Security exception"
                        )
                        synchronized(downloadService.pendingDownloads) {
                            downloadService.pendingDownloads.remove(attachmentId)
                        }
                    }
                }
            }
        } else {
            Logger.d(
                Pair.create("SubscriberPictureDownloader", "retryDownload"),
                "SUBSCRIBER_PICTURE", "no subscriber need picture download "
            )
        }
        // The flag is cleared once every subscriber has been queued or skipped, not when the
        // downloads finish.
        ContactsUpdater.retryOngoing = false
    }

    private suspend fun handleAppStarted() {
        Logger.d(Pair.create("SipRetryManager", "handleAppStarted"), "SIP-RETRY", " retry of old requests started")
        // Runs a BackgroundTaskCoroutine created with code 7 and no extra argument on the IO
        // dispatcher, suspending until it completes.
        withContext(Dispatchers.IO, BackgroundTaskCoroutine(this@ProcessBackgroundTask.context, 7, null))
    }

    private suspend fun startRetry() {
        // The lambda given to SipRetryManager calls runBackgroundTask with the same context; when
        // and how often it runs is up to SipRetryManager.
        SipRetryManager.startRetry(context) { runBackgroundTask(context) }
    }
}
