package app.mybusiness

import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessUpdateFailure
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessUpdateSuccess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessRecipientsNotAllowed
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import android.content.ContentValues
import app.media.DateUtil
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider
import android.content.Context
import android.util.Pair
import app.media.FileUtils
import app.media.StringUtil
import app.timer.TaskExecutor
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.STWServiceListener
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api.mybusiness.STWTemplateManager
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessFeatureAllowChangedListener
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import core.SdkEnvironment
import app.storage2.AppStorage
import app.storage.SecureFileStorage
import app.attachment.upload.MyBusinessUploadService
import app.attachment.download.DownloadServiceListener
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import database.DatabaseProvider
import device2.NetworkComponent
import device2.NetworkManager
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import org.json.JSONObject
import account.response.ResponseResolver
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.MyBusinessRequest
import org.json.JSONArray
import org.json.JSONException
import java.util.UUID
import app.di.PreferenceStore
import app.dispatch2.TemplateIconsUnzipTask
import app.mybusiness.helper.MyBusinessFileStorage
import geolocation2.IconPackUrlSource
import net.gotev.uploadservice.BinaryDownloadRequest
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.OperationStatusDelegate
import net.gotev.uploadservice.ServerResponse
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The My Business (process engine) manager: one instance, holding the service listener of the My
 * Business foreground service, the listeners of the server's feature switch, and the process
 * folder and participants helpers that the process tasks share.
 */
class MyBusinessManager private constructor() {

    /** Starts and stops the My Business foreground service (set from the SDK's service config). */
    @JvmField
    var serviceListener: STWServiceListener? = null

    /** Told when the server allows or forbids the My Business feature. */
    @JvmField
    val featureAllowChangedListeners: MutableSet<STWMyBusinessFeatureAllowChangedListener> = CopyOnWriteArraySet()

    /** Stops the My Business geolocation (foreground) service through the service listener. */
    fun stopGeolocation() {
        TaskExecutor.execute(ServiceCommandRunnable(this, SdkEnvironment.sdkState.context, 1))
    }

    /** Deletes the folder of this process (its versions, drafts and attachments). */
    fun deleteProcessFolder(processUUID: String?) {
        if (processUUID == null || StringUtil.isBlank(processUUID)) {
            Logger.w(Pair.create("MyBusinessManager", "deleteProcessFolder"), "MY_BUSINESS_PROCESS", "processUUID is empty!")
            return
        }
        FileUtils.deleteRecursively(SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID)), null)
    }

    /**
     * Stores the process's values (the form data JSON) as its local draft,
     * <process folder>/draft/values.json: the next version or draft version sent copies it, and
     * a process with local changes reads it back.
     */
    fun saveProcessDraftData(context: Context, processUUID: String?, processName: String?, processJson: String?) {
        if (processUUID == null || StringUtil.isBlank(processUUID)) {
            Logger.w(Pair.create("MyBusinessManager", "saveProcessDraftData"), "MY_BUSINESS_PROCESS", "processUUID is empty!")
            return
        }
        Logger.d(Pair.create("MyBusinessManager", "saveProcessDraftData"), "MY_BUSINESS_PROCESS", "save draft data of process $processUUID ($processName)")
        val draftFolder = SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "draft")
        if (!(draftFolder.exists() || draftFolder.mkdirs())) {
            Logger.w(Pair.create("MyBusinessManager", "saveProcessDraftData"), "MY_BUSINESS_PROCESS", "draft folder could not be created")
            return
        }
        try {
            SecureFileStorage().write(processJson ?: "", draftFolder.absolutePath + File.separatorChar + "values.json", false)
        } catch (e: IOException) {
            Logger.w(Pair.create("MyBusinessFileStorage", "writeFile"), "APPLICATION", "writeFile : IOException error occured when create file!")
        } catch (e: GeneralSecurityException) {
            Logger.w(Pair.create("MyBusinessFileStorage", "writeFile"), "APPLICATION", "writeFile : IOException error occured when create file!")
        }
    }

    /** saveProcessDraftData with the values as a JSON object. */
    fun saveProcessValues(context: Context, processUUID: String?, processName: String?, values: JSONObject) =
        saveProcessDraftData(context, processUUID, processName, values.toString())

    /**
     * Sends the "ProcessCancelSchedule" request of a process (a new request id each time); the
     * reply goes to the callback only.
     */
    fun cancelProcess(context: Context, requestUUID: String?, processUUID: String?, callback: DataProvider) {
        val headers = com.facebook.imagepipeline.nativecode.b_2.serviceRequestHeaders("ProcessCancelSchedule")
        headers["requestid"] = UUID.randomUUID().toString()
        val params = HashMap<String, String>()
        params["ProcessId"] = processUUID ?: ""
        @Suppress("UNCHECKED_CAST")
        val request = MyBusinessRequest(context, headers as HashMap<String, String>, params)
        request.uuid = requestUUID
        SipManager.getInstance().addRequest(RequestContext(request, callback, ResponseResolver(false)))
    }

    /** Stops the attachment's transfer and drops it from the upload queues, so it is not retried. */
    fun cancelAttachmentRetry(uploadId: String?) = MyBusinessUploadService.instance.cancelUploadRequest(uploadId)

    /**
     * Uploads a stored process attachment (MyBusinessAsyncTask, once a new version or draft version
     * is zipped and stored): MyBusinessUploadService prepares and queues it, and
     * ProcessUploadCallback (its logs are "MyBusinessManager"/"uploadProcess") completes the
     * finished upload through ProcessTask kind 0.
     */
    fun uploadProcess(context: Context, processAttachmentId: String?, isRetry: Boolean) =
        MyBusinessUploadService.instance.prepareProcessUpload(processAttachmentId, isRetry, ProcessUploadCallback(this, context))

    /** Downloads and unzips the preview archive of a template (the template manager does the work). */
    fun downloadTemplatePreview(templateUUID: String?, callback: STWOperationCallback<MyBusinessError>?) {
        STWTemplateManager.getInstance().downloadTemplatePreview(templateUUID, callback)
    }

    /**
     * Downloads the process attachment through the My Business download service; the
     * ProcessDownloadCallback handles the downloaded file or reports the failure.
     */
    fun downloadAttachment(context: Context, attachmentItem: ProcessAttachmentItem) {
        DownloadServiceListener.startDownload(
            attachmentItem,
            ProcessDownloadCallback(this, context, attachmentItem.processUUID, attachmentItem.action, attachmentItem)
        )
    }

    /**
     * Downloads the attachment when messages can be sent; without network the network receiver is
     * registered, so the pending transfers are retried once it is back.
     */
    fun checkProcessDownloading(context: Context, attachmentItem: ProcessAttachmentItem) {
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(Pair.create("MyBusinessManager", "checkProcessDownloading"), "MY_BUSINESS|PROCCESS_DOWNLOAD", "network not available, the download waits for it")
            NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.MyBusinessManager)
            return
        }
        downloadAttachment(context, attachmentItem)
    }

    /**
     * Queues again, in retry mode, the process attachment uploads (transfer type 0) whose transfer
     * failed (status 2).
     */
    fun retryPendingRequests(context: Context) {
        val failedUploadIds = ArrayList<String>()
        DatabaseProvider.getDatabase().query(
            "SELECT _id FROM process_attachments WHERE attachment_status = ? AND transfer_type = ?", arrayOf<Any?>(2, 0)
        ).use { cursor ->
            while (cursor.moveToNext()) failedUploadIds.add(cursor.getString(0))
        }
        Logger.i(Pair.create("MyBusinessManager", "retryPendingRequests"), "MY_BUSINESS_PROCESS", "retry ${failedUploadIds.size} failed uploads")
        for (attachmentId in failedUploadIds) {
            MyBusinessUploadService.instance.prepareProcessUpload(attachmentId, true, null)
        }
    }

    /**
     * The template twin of GeolocationPinManager.checkIconPackVersion: when the server's template
     * icon pack version (-1 when the header is absent) differs from the stored one and messages can
     * be sent, the pack is downloaded to templateicons.zip; once it is there the version is stored
     * and ViewActionTask kind 15 (handleDownloadTemplateIconsSuccess) unzips it into the icons folder.
     */
    fun checkTemplateIconPackVersionForUpdate(latestTemplateIconPackVersion: Int, context: Context) {
        val preferences = PreferenceStore.getPreferences(context)
        if (latestTemplateIconPackVersion == -1 || preferences.getInt(-1, "latest_template_icon_pack_version") == latestTemplateIconPackVersion) {
            return
        }
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(Pair.create("MyBusinessManager", "checkLatestTemplateIconPackVersionForUpdate"), "MY_BUSINESS|TEMPLATE", "network not available, the pack is checked again at the next authentication")
            return
        }
        val zipPath = MyBusinessFileStorage.getTemplatesDirectory() + File.separatorChar + "templateicons.zip"
        FileUtils.deleteFileByPath(zipPath)
        try {
            BinaryDownloadRequest(context, UUID.randomUUID().toString(), SecureFileStorage(), IconPackUrlSource(latestTemplateIconPackVersion, 1))
                .addHeader("Content-Type", FileUtils.getMimeType(zipPath))
                .setMethod("GET")
                .setFileToDownload(context, zipPath)
                .setAutoDeleteSuccessfullyCompletedFiles(false)
                .setUsesFixedLengthStreamingMode(true)
                .setMaxRetries(3)
                .setDelegate(object : OperationStatusDelegate {
                    override fun onCompleted(operationInfo: OperationInfo?, serverResponse: ServerResponse?) {
                        preferences.putInt("latest_template_icon_pack_version", latestTemplateIconPackVersion)
                        TemplateIconsUnzipTask()()
                    }

                    override fun onError(operationInfo: OperationInfo?, exception: Exception?) {
                        Logger.e(Pair.create("MyBusinessManager", "downloadTemplateIconPack"), exception, "MY_BUSINESS|TEMPLATE", "Template icon pack version $latestTemplateIconPackVersion download failed")
                    }

                    override fun onProgress(operationInfo: OperationInfo?) {}

                    override fun onCancelled(operationInfo: OperationInfo?) {}
                })
                .startOperation()
        } catch (e: IOException) {
            Logger.e(Pair.create("MyBusinessManager", "downloadTemplateIconPack"), e, "MY_BUSINESS|TEMPLATE", "Error!")
        } catch (e: SecurityException) {
            Logger.e(Pair.create("MyBusinessManager", "downloadTemplateIconPack"), e, "MY_BUSINESS|TEMPLATE", " Security exception")
        }
    }

    /**
     * The server refused or dropped a process update (the ProcessUpdate SIP request of the uploaded process,
     * requestId = the upload's request uuid): the process listeners hear of it as a
     * MyBusinessProcessUpdateFailure with the attachment's action name. An unknown request id is only logged.
     */
    fun handleProcessUpdateFailure(context: Context, reason: String?, requestId: String?) {
        Logger.w(Pair.create("MyBusinessManager", "handleProcessUpdateFailure"), "MY_BUSINESS_PROCESS",
            "process update failed : [requestId = $requestId, reason = $reason]")
        val item = ProcessAttachmentDataProvider.getInstance().getProcessAttachmentByUploadId(requestId)
        if (item == null) {
            Logger.e(Pair.create("MyBusinessManager", "handleProcessUpdateFailure"), "MY_BUSINESS_PROCESS",
                "There is no Process attachment in DB with UploadUUID : $requestId")
            return
        }
        ProcessManager.dispatchEvent(
            MyBusinessProcessUpdateFailure(item.processUUID, ProcessAttachmentItem.ActionEnum.getName(item.action))
        )
    }

    /**
     * The server accepted a process update (the ProcessUpdateSuccess SIP request of the uploaded
     * process, requestId = the upload's request uuid). The process row takes the server date as its
     * last update date, the creation date when one is sent, and the recipients, refused recipients
     * and participants of the answer; the process listeners then hear of it as a
     * MyBusinessProcessUpdateSuccess with the attachment's action name, and of refused recipients as
     * a MyBusinessProcessRecipientsNotAllowed. An unknown request id is only logged.
     */
    fun handleProcessUpdateSuccess(
        context: Context,
        serverDate: String?,
        requestId: String?,
        creationDate: String?,
        recipientsNotAllowed: List<String>?,
        recipients: List<String>?,
        participants: List<String>?
    ) {
        Logger.d(Pair.create("MyBusinessManager", "handleProcessUpdateSuccess"), "MY_BUSINESS_PROCESS",
            "process update succeeded : [requestId = $requestId, serverDate = $serverDate]")
        val item = ProcessAttachmentDataProvider.getInstance().getProcessAttachmentByUploadId(requestId)
        if (item == null) {
            Logger.e(Pair.create("MyBusinessManager", "handleProcessUpdateSuccess"), "MY_BUSINESS_PROCESS",
                "There is no Process attachment in DB with UploadUUID : $requestId")
            return
        }
        val processUUID = item.processUUID
        val values = ContentValues()
        if (!StringUtil.isBlank(serverDate)) {
            values.put("last_update_date", DateUtil.parseDate(serverDate).time.toString())
        }
        if (!StringUtil.isBlank(creationDate)) {
            values.put("creation_date", creationDate)
        }
        recipients?.let { values.put("recipients", JSONArray(it).toString()) }
        participants?.let {
            val json = JSONArray(it).toString()
            val split = splitParticipants(json)
            values.put("participants", json)
            values.put("participants_phones", split.first)
            values.put("participants_group_ids", split.second)
        }
        // A submitted version hands the lead on: nobody holds it until someone takes it (ProcessOwnerRequest).
        if (item.action == ProcessAttachmentItem.ActionEnum.SUBMIT.value) {
            values.put("i_own", 0)
            values.put("owned", 0)
        }
        val hasRefusedRecipients = !recipientsNotAllowed.isNullOrEmpty()
        if (hasRefusedRecipients) {
            values.put("recipient_not_allowed", JSONArray(recipientsNotAllowed).toString())
            values.put("seen_recipient_not_allowed", 0)
        }
        if (values.size() > 0) {
            NotificationHelper.getInstance().updateProcessByUuid(context, processUUID, values)
        }
        ProcessManager.dispatchEvent(
            MyBusinessProcessUpdateSuccess(processUUID, ProcessAttachmentItem.ActionEnum.getName(item.action))
        )
        if (hasRefusedRecipients) {
            ProcessManager.dispatchEvent(MyBusinessProcessRecipientsNotAllowed(processUUID))
        }
        // The upload is done: the process no longer waits on it (ProcessStackImpl opens a process with a pending upload read-only).
        ProcessAttachmentDataProvider.getInstance().deleteProcessAttachment(item)
    }

    /**
     * A new version of a stored process, as the server keeps it: the ProcessUpdated SIP request
     * (isSync false; SipRequestTask kind 4) or one process of the process list sync (isSync true;
     * ProcessesListSyncTask, userStatus the synced tab). The body (processContent) names ProcessId,
     * Action, Version and ServerDate; the headers, lower-cased, the package's attachmentid and
     * attachmentsize. The row takes the version as current_version, the status of its action
     * (completed, canceled, else updated), the server date and the sender, recipients and participants
     * of the body's Metadata. A version this device wrote ("v<version>" in the process folder, the sender's
     * own) is stamped with the server date and counts as downloaded; any other is queued for
     * download (transfer type 1). A process not stored here whose Metadata names its template is
     * stored first (new, not owned); an older or known version, or another process not stored here,
     * is only logged.
     */
    fun handleProcessUpdated(
        context: Context,
        isSync: Boolean,
        headers: Map<String, Any?>?,
        processContent: Map<String, Any?>?,
        additionalContent: Map<String, Any?>?,
        userStatus: Int
    ) {
        val processUUID = processContent?.get("ProcessId") as String?
        if (processContent == null || processUUID == null || StringUtil.isBlank(processUUID)) {
            Logger.w(Pair.create("MyBusinessManager", "handleProcessUpdated"), "MY_BUSINESS_PROCESS", "processUUID is empty!")
            return
        }
        val version = (processContent["Version"] as Number?)?.toInt() ?: 0
        val action = processContent["Action"] as String?
        val serverDate = processContent["ServerDate"] as String?
        Logger.d(Pair.create("MyBusinessManager", "handleProcessUpdated"), "MY_BUSINESS_PROCESS",
            "process updated : [processUUID = $processUUID, version = $version, action = $action, sync = $isSync, tab = $userStatus]")
        val metadata = processContent["Metadata"] as? Map<*, *>
        // A process sent to this user by another (its first version here) is stored new, in his inbox, not owned.
        if (NotificationHelper.getInstance().getProcessByUuid(processUUID) == null && metadata?.get("TemplateId") is String) {
            DatabaseProvider.getDatabase(context).processDao().insert(app.data.entity.ProcessEntity(processUUID, metadata["TemplateId"] as String,
                metadata["Label"] as String?, null, iAmInitiator = 0, initiator = null, initiatorName = null, creationDate = System.currentTimeMillis().toString(),
                priority = 2, priorityUsed = 0, due = 0, dueDate = null, sender = null, senderName = null, lastUpdateDate = null, boxType = 1, tab = 5,
                iOwn = 0, tag = metadata["Tag"] as String?, groupNames = (metadata["GroupNames"] as? Map<*, *>)?.let { JSONObject(it).toString() },
                subscriberNames = (metadata["SubscriberNames"] as? Map<*, *>)?.let { JSONObject(it).toString() }))
        }
        val process = NotificationHelper.getInstance().getProcessByUuid(processUUID)
        if (process == null) {
            Logger.w(Pair.create("MyBusinessManager", "handleProcessUpdated"), "MY_BUSINESS_PROCESS", "process $processUUID is not stored here")
            return
        }
        if (version <= process.currentVersion) {
            Logger.d(Pair.create("MyBusinessManager", "handleProcessUpdated"), "MY_BUSINESS_PROCESS",
                "version $version already known (current ${process.currentVersion})")
            return
        }
        val values = ContentValues()
        values.put("current_version", version)
        values.put("status", when (action) { "complete" -> "completed"; "cancel" -> "canceled"; else -> "updated" })
        when (action) { "complete" -> values.put("tab", 3); "cancel" -> values.put("tab", 4) }
        if (!StringUtil.isBlank(serverDate)) {
            values.put("last_update_date", DateUtil.parseDate(serverDate).time.toString())
        }
        (metadata?.get("Recipients") as? List<*>)?.let { values.put("recipients", JSONArray(it).toString()) }
        // The version's sender (another user's version is no longer this device's own), as the owner change reads it.
        (metadata?.get("Sender") as? String)?.let { values.put("sender", app.media.RecipientUtil.parseRecipient(it)?.first) }
        (metadata?.get("SenderName") as? String)?.let { values.put("sender_name", it) }
        (metadata?.get("Participants") as? List<*>)?.let {
            val json = JSONArray(it).toString()
            val split = splitParticipants(json)
            values.put("participants", json)
            values.put("participants_phones", split.first)
            values.put("participants_group_ids", split.second)
        }
        val metadataPath = AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "v" + version + File.separatorChar + "metadata.json"
        val ownMetadata = MyBusinessFileStorage.readProcessMetaData(version, processUUID, false)
        if (ownMetadata != null) {
            try {
                val json = JSONObject(ownMetadata)
                if (!StringUtil.isBlank(serverDate)) {
                    json.put("ServerDate", serverDate)
                }
                SecureFileStorage().write(json.toString(), metadataPath, false)
            } catch (e: Exception) {
                Logger.e(Pair.create("MyBusinessManager", "handleProcessUpdated"), e, "MY_BUSINESS_PROCESS", "metadata of version $version not stamped")
            }
            values.put("downloaded_version", version)
            values.put("sync_in_progress", 0)
        } else {
            val item = ProcessAttachmentItem()
            item.processUUID = processUUID
            item.action = ProcessAttachmentItem.ActionEnum.getValue(action ?: "")
            item.version = version
            item.transferType = 1L
            item.netId = headers?.get("attachmentid") as String?
            item.attachmentSize = (headers?.get("attachmentsize") as String?)?.toLongOrNull() ?: -1L
            item.attachmentStatus = 1
            item.uploadId = UUID.randomUUID().toString()
            // The package is downloaded to <storage>/sync/download/<upload id>.zip, then unzipped into the process folder.
            val zip = SecureFile.createSecureFile(AppStorage.getStoragePath() + File.separatorChar + "sync" + File.separatorChar +
                "download" + File.separatorChar + item.uploadId + ".zip")
            zip.parentFile?.mkdirs()
            item.attachmentPath = zip.absolutePath
            ProcessAttachmentDataProvider.getInstance().insertAttachment(item)
            values.put("sync_in_progress", 1)
            checkProcessDownloading(context, item)
        }
        NotificationHelper.getInstance().updateProcessByUuid(context, processUUID, values)
    }

    companion object {

        @Volatile
        private var instance: MyBusinessManager? = null

        /**
         * Readies the process's folder before a new version or draft version of it is built
         * (MyBusinessAsyncTask's send): the folder the draft is stored in and the numbered
         * version folder is copied into is made when it does not stand yet.
         */
        @JvmStatic
        fun prepareProcess(processUUID: String?) {
            if (processUUID == null || StringUtil.isBlank(processUUID)) return
            val processFolder = SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID))
            if (!(processFolder.exists() || processFolder.mkdirs())) {
                Logger.w(Pair.create("MyBusinessManager", "prepareProcess"), "MY_BUSINESS_PROCESS", "process folder could not be created")
            }
        }

        /** The process data about to be sent, stored as the local draft (saveProcessDraftData). */
        @JvmStatic
        fun storeProcessData(context: Context, processUUID: String?, processName: String?, processJson: String?) =
            getInstance().saveProcessDraftData(context, processUUID, processName, processJson)

        /**
         * Zips the process's version folder just written for this send ("d<version>" for a draft,
         * "v<version>" otherwise) and stores it as a process attachment to upload (transfer type 0,
         * status 1, a new upload id that also names the zip): the steps ForwardAttachmentZipTask
         * takes for a forward. The stored item (with its id), or null when no zip could be made or
         * the row could not be inserted.
         */
        @JvmStatic
        fun createProcessAttachment(version: Int, action: Int, processUUID: String?): ProcessAttachmentItem? {
            val uploadUUID = UUID.randomUUID().toString()
            val isDraft = action == ProcessAttachmentItem.ActionEnum.DRAFT.value
            val attachmentPath = MyBusinessFileStorage.createForwardZipFile(version, processUUID, isDraft, uploadUUID)
            if (attachmentPath == null || StringUtil.isBlank(attachmentPath)) {
                Logger.w(Pair.create("MyBusinessManager", "sendProcess"), "MY_BUSINESS_PROCESS", "could not create zip file for attachment process")
                return null
            }
            val item = ProcessAttachmentItem()
            item.processUUID = processUUID
            item.action = action
            item.version = version
            item.transferType = 0L
            item.attachmentPath = attachmentPath
            item.attachmentSize = FileUtils.getStoredFileSize(attachmentPath)
            item.attachmentStatus = 1
            item.uploadId = uploadUUID
            ProcessAttachmentDataProvider.getInstance().insertAttachment(item)
            return if (StringUtil.isBlank(item.id)) null else item
        }

        @JvmStatic
        fun getInstance(): MyBusinessManager =
            instance ?: synchronized(this) { instance ?: MyBusinessManager().also { instance = it } }

        /**
         * Splits a process's participants (a JSON array of "number@fqdn" and "group:id" entries)
         * into the participants_phones value ("+number" entries, space-separated) and the
         * participants_group_ids value (group ids, comma-separated), as the process table stores
         * them.
         */
        @JvmStatic
        fun splitParticipants(participants: String?): Pair<String, String> {
            val phones = ArrayList<String>()
            val groupIds = ArrayList<String>()
            if (participants != null && !StringUtil.isBlank(participants)) {
                try {
                    val array = JSONArray(participants)
                    for (i in 0 until array.length()) {
                        val id = array.getString(i)
                        if (id.startsWith("group:")) {
                            groupIds.add(id.replace("group:", ""))
                        } else {
                            val at = id.indexOf("@")
                            phones.add("+" + if (at >= 0) id.substring(0, at) else id)
                        }
                    }
                } catch (e: JSONException) {
                    Logger.w(Pair.create("MyBusinessManager", "splitParticipants"), "MY_BUSINESS_PROCESS", "participants is not a JSON array")
                }
            }
            return Pair.create(phones.joinToString(" "), groupIds.joinToString(", "))
        }
    }
}
