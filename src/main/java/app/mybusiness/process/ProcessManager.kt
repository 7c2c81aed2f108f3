/*
 * Gathers the process-level helpers of the business-process feature into one singleton. It reads a
 * process's template, values and history from the app's secure file storage, and writes its
 * options and flags into the process database through NotificationHelper. It also forwards start,
 * stop, submit, cancel, repeat and control operations to suspend functions of this package or of
 * the library. The readers share one fallback: when a template, values file or history folder is
 * missing, the process's first attachment record is checked, which may clear its
 * automatic-download flag and ask MyBusinessManager to re-check or retry the download. The file
 * and database reads run on the caller's thread; only takeTheLead switches to Dispatchers.IO
 * itself.
 */
package app.mybusiness.process

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.util.Pair
import android.util.SparseArray
import app.api.EventBus
import app.flow.ProcessRepository
import app.di.PreferenceStore
import app.media.CommonUtil
import app.media.DateUtil
import app.media.StringUtil
import app.media.FileUtils
import app.contacts.LocalDao
import app.mybusiness.MyBusinessManager
import app.storage.SecureFileStorage
import com.dormeren.smartms.lib.core.api.mybusiness.STWMBAttachmentManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopOptionItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessHistoryVersion
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMetaData
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessOptions
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.item.ProcessItem
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import geolocation2.MyBusinessGeolocationService
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.mybusiness.helper.MyBusinessFileStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.SupervisorJob

/**
 * Helper class on the processes
 */
object ProcessManager: EventBus() {

    @JvmField
    val scope: kotlinx.coroutines.CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Returns the parsed template of a process that NotificationHelper knows. It returns null when
     * the process is unknown, the template file is missing or empty, or the text is not valid
     * JSON. A missing template is treated as a possibly failed download: the first stored
     * attachment of the process goes to checkFailedProcessDownload, which may restart the
     * download. The caller still gets null on that call and has to ask again later.
     */
    @JvmStatic
    fun getProcessTemplateJson(context: Context, processUUID: String): JSONObject? {
        // The lookup comes first, so an unknown UUID returns before any file or attachment access.
        val processItem: ProcessItem? = NotificationHelper.getInstance().getProcessByUuid(processUUID)
        if (processItem == null) {
            Logger.w(Pair("ProcessManager", "getProcessTemplateJson"), "MY_BUSINESS_PROCESS", "processItem is null")
            return null
        }
        var templateJson: JSONObject? = null
        val templateData: String?
        if (StringUtil.isEmpty(processUUID)) {
            Logger.w(Pair("MBWorkspaceImpl", "getProcessTemplateData"), "MY_BUSINESS", "processUUID is null!")
            templateData = null
        } else {
            templateData = MyBusinessFileStorage.readProcessTemplate(processUUID)
        }

        // A missing file and an empty file are both treated as a template that could not be
        // retrieved.
        if (templateData == null || templateData.isEmpty()) {
            Logger.w(Pair("ProcessManager", "getProcessTemplateJson"), "MY_BUSINESS_PROCESS", "process template could not be retrieved")
            // Check for failed process download
            val list = LocalDao.queryAttachmentByProcessUuid(processUUID)
            // Only the first attachment record is examined. A null list gives a null item, which
            // checkFailedProcessDownload ignores.
            val attachmentItem = list?.get(0)
            checkFailedProcessDownload(context, attachmentItem)

        } else {
            try {
                // A parse failure is only logged: templateJson stays null, and unlike a missing
                // file it starts no download check.
                templateJson = JSONObject(templateData)
            } catch (e: JSONException) {
                Logger.w(Pair("ProcessManager", "getProcessTemplateJson"), "MY_BUSINESS_PROCESS", "cannot read template json", e)

            }
        }
        return templateJson
    }

    /**
     * Builds the Uri of the named attachment of the process through STWMBAttachmentManager,
     * passing null as its third argument.
     */
    fun getAttachmentUri(processUUID: String, fileName: String): Uri? {
        return STWMBAttachmentManager.getInstance().getAttachmentUriFromProcess(processUUID, fileName, null)
    }

    /**
     * Writes the priority, due date, schedule and repeat settings of the process into its database
     * row with a single updateProcess call. This is allowed only while currentVersion is 0. An
     * unknown UUID returns error code 1, any later version returns code 5, and success carries
     * null.
     */
    @JvmStatic
    fun saveProcessOptions(context: Context, processUUID: String, processOptions: STWProcessOptions): ApiResult<Any?> {
        val processItem = NotificationHelper.getInstance().getProcessByUuid(processUUID)
        if (processItem == null) {
            Logger.w(Pair("ProcessManager", "saveProcessOptions"), "MY_BUSINESS_PROCESS", "processItem is null")
            return ApiResult.Error(MyBusinessError(1, "Process not found!"))
        }
        // For example, currentVersion 1 is refused with code 5 and nothing is written.
        if (processItem.currentVersion > 0) {
            Logger.w(Pair("ProcessManager", "saveProcessOptions"), "MY_BUSINESS_PROCESS", "Deny save options as process version > 0")
            return ApiResult.Error(MyBusinessError(5, "This operation is allowed only at process initiation"))
        }

        // All columns go into one ContentValues, so the row is updated once rather than field by
        // field.
        val contentValues = ContentValues()

        // Priority
        contentValues.put("PriorityUsed", if (processOptions.isPriorityUsed) 1 else 0)
        // When priority is not used, the stored priority is forced to 2 whatever the options hold.
        // For example, isPriorityUsed false with priority 4 stores PriorityUsed 0 and priority 2.
        contentValues.put("priority", if (processOptions.isPriorityUsed) processOptions.priority else 2)

        // Due Date
        contentValues.put("due", if (processOptions.isDueDateEnabled) 1 else 0)
        // The date is stored even when the due flag is off. putNull explicitly clears a previously
        // saved date instead of leaving the old one in the row.
        if (processOptions.dueDate != null) {
            contentValues.put("due_date", processOptions.dueDate)
        } else {
            contentValues.putNull("due_date")
        }

        // Scheduled Date
        contentValues.put("scheduled", if (processOptions.isScheduleEnabled) 1 else 0)
        // Same rule as the due date: the flag and the date are stored independently, and a null
        // date clears the column.
        if (processOptions.scheduleDate != null) {
            contentValues.put("scheduled_date", processOptions.scheduleDate)
        } else {
            contentValues.putNull("scheduled_date")
        }

        // Repeat
        contentValues.put("repeat", if (processOptions.isRepeatEnabled) 1 else 0)
        // The repeat value and frequency are written whether or not repeat is enabled, so they
        // survive the flag being switched off.
        contentValues.put("repeat_value", processOptions.repeatValue)
        contentValues.put(
            "repeat_frequency",
            processOptions.repeatFrequency
        )
        // A null repeat_on is stored as an explicit null so that an earlier value is cleared.
        if (processOptions.repeatOn != null) {
            contentValues.put("repeat_on", processOptions.repeatOn)
        } else {
            contentValues.putNull("repeat_on")
        }
        contentValues.put("repeat_end_date", processOptions.repeatEndDate)

        // Update process
        NotificationHelper.getInstance().updateProcess(context, processItem, contentValues)
        Logger.i(Pair("ProcessManager", "saveProcessOptions"), "MY_BUSINESS_PROCESS", "Process options successfully saved")
        return ApiResult.Success(null)
    }

    /**
     * Walks the template's "blocks" array in order, and each block's "fields" in order. It builds
     * a StartStopItem from the first field whose type is exactly "startstop", so any later such
     * field is ignored. For example, if block 0 has none and field 2 of block 1 has the type, that
     * field is used. Missing or empty arrays simply skip to the next block.
     */
    fun getStartStopItem(jRoot: JSONObject): StartStopItem? {
        val tmpStartStopItem: StartStopItem? = null
        // Blocks
        val jBlocks = jRoot.optJSONArray("blocks")
        if (jBlocks != null && jBlocks.length() > 0) {
            val nbBlocks = jBlocks.length()

            // Each Block
            for (i in 0 until nbBlocks) {
                val jBlock = jBlocks.optJSONObject(i)

                // Field List
                val jFields = jBlock.optJSONArray("fields")
                if (jFields != null && jFields.length() > 0) {
                    val nbFields = jFields.length()

                    // Each Field
                    for (f in 0 until nbFields) {
                        val jField = jFields.optJSONObject(f)

                        // If is a field type of start stop item
                        if ("startstop".equals(jField.optString("type"))) {
                            // Returning here stops both loops at the first match.
                            return StartStopItem(jField)
                        }
                    }
                }
            }
        }
        // Reached only when no startstop field was found, so the result is null.
        return tmpStartStopItem
    }

    /**
     * Loads one stored version of a process from the folder "v<version>" inside its process
     * folder. The version is built from the folder's metadata.json, the per-version metadata
     * entries gathered from all metadata files of the process, and the folder's escalation.json.
     * It returns null when the process is not in ProcessRepository, the folder or metadata.json is
     * missing or unreadable, or JSON fails to parse. In that case, when both downloaded counters
     * are 0, the first downloaded attachment with automaticDownload 1 has the flag cleared and its
     * download re-checked.
     */
    @JvmStatic fun getProcessHistoryVersion(context: Context, version: Int, processUUID: String): ProcessHistoryVersion? {
        var historyVersion: ProcessHistoryVersion? = null
        val processItem: STWProcess? = ProcessRepository.getProcess(context, processUUID)
        if (processItem == null) {
            Logger.w(Pair("ProcessManager", "getProcessHistoryVersion"), "MY_BUSINESS_PROCESS", "processItem is null")
            return null
        }
        // Read process data
        val baseFolder: File? = SecureFile.createSecureFile(app.storage2.AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "v" + version.toString())
        if (baseFolder == null || !baseFolder.exists()) {
            // historyVersion is still null at this point, so the test comes down to both
            // downloaded counters being 0. A process with any downloaded version just returns
            // null.
            if (historyVersion == null && processItem.downloadedVersion == 0 && processItem.downloadedDraftVersion == 0) {
                // Steps json not yet downloaded: downloaded version and downloaded draft version are 0
                val list = LocalDao.queryDownloadedAttachmentByProcessUuid(processUUID)
                var attachmentItem: ProcessAttachmentItem? = null
                // Only the first downloaded attachment record is considered, even when several
                // exist.
                if (list != null && CommonUtil.isNotEmpty(list)) {
                    attachmentItem = list[0]
                }
                if (attachmentItem != null) {
                    Logger.d(Pair("ProcessManager", "getProcessHistoryVersion"), "MY_BUSINESS", "processAttachmentItem automatic download value = " + attachmentItem!!.automaticDownload)
                    Logger.d(Pair("ProcessManager", "getProcessHistoryVersion"), "MY_BUSINESS", "processAttachmentItem AttachmentStatus value = " + attachmentItem!!.attachmentStatus)
                    // Automatic download
                    if (attachmentItem!!.automaticDownload == 1) {
                        // Reset to 0
                        ProcessAttachmentDataProvider.resetAutomaticDownload(attachmentItem!!)
                        // The flag is cleared before MyBusinessManager is asked to re-check the
                        // download, the same order checkFailedProcessDownload uses.
                        MyBusinessManager.getInstance().checkProcessDownloading(context, attachmentItem!!)
                    }
                }
            }
            // Returns null even when a re-check was started; the history has to be requested again
            // once the download completes.
            return null
        }

        /* Read versions metadata */
        val metaDataVersions = MyBusinessFileStorage.listProcessMetadataFiles(processUUID)
        // Groups metadata objects by the version number each file reports, so several files for
        // one version end up in one list. For example, files reporting 2, 2 and 3 give {2: [a, b],
        // 3: [c]}.
        val processVersionsMap = SparseArray<MutableList<JSONObject>>()
        if (!metaDataVersions.isNullOrEmpty()) {
            for (versionMetaData in metaDataVersions) {
                // A file that cannot be read yields null and is skipped, without failing the whole
                // history.
                val versionMetaDataPair: Pair<Int, JSONObject>? = MyBusinessFileStorage.readVersionMetadata(versionMetaData)
                if (versionMetaDataPair != null) {
                    var listVersions: MutableList<JSONObject>? = processVersionsMap.get(versionMetaDataPair.first)
                    if (listVersions == null) {
                        listVersions = ArrayList()
                    }
                    listVersions.add(versionMetaDataPair.second)
                    // The put is needed when the list was just created. For an existing list it
                    // stores the same reference again.
                    processVersionsMap.put(versionMetaDataPair.first, listVersions)
                }
            }
        }
        /* Read process metadata */
        val fileMetaDataPath = baseFolder.absolutePath + File.separatorChar + "metadata.json"
        // Without metadata.json no version is built, and control falls through to the download
        // check at the end.
        if (FileUtils.exists(fileMetaDataPath)) {

            // Read file
            var metaDataContent: String? = null
            try {
                // An IOException is only logged. The content stays null, which leads to the error
                // log in the else branch.
                metaDataContent = SecureFileStorage().readContent(fileMetaDataPath)
            } catch (e: IOException) {
                Logger.e(Pair("MyBusinessFileStorage", "getProcessHistory"), e, "MY_BUSINESS|FILE_STORAGE", "Error when read file!")
            }

            if (metaDataContent != null) {
                try {
                    val metaDataJson = JSONObject(metaDataContent)

                    // Get metadata versions
                    val historyMetaDataVersions = processVersionsMap.get(version)
                    val versionsMetaData: MutableList<ProcessMetaData>? = if (historyMetaDataVersions != null) {
                        val result: MutableList<ProcessMetaData> = ArrayList()
                        for (versionMetaData in historyMetaDataVersions) {
                            result.add(ProcessMetaData(versionMetaData))
                        }
                        result
                    } else null

                    // Escalation metadata
                    var escalationMetadata: MutableList<ProcessMetaData>? = null
                    // escalation.json is optional. When it is absent or unreadable,
                    // escalationMetadata stays null and the version is still built.
                    val fileEscalationMetaDataPath = baseFolder.absolutePath + File.separatorChar + "escalation.json"
                    if (FileUtils.exists(fileEscalationMetaDataPath)) {
                        var escalationFileContent: String? = null
                        try {
                            escalationFileContent = SecureFileStorage().readContent(fileEscalationMetaDataPath)
                        } catch (e: IOException) {
                            Logger.e(Pair("MyBusinessFileStorage", "getProcessHistory"), e, "MY_BUSINESS|FILE_STORAGE", "Error when read file!")
                        }
                        if (escalationFileContent != null) {
                            // A malformed escalation.json throws JSONException here, which the
                            // outer catch handles. The whole version is then lost, not just its
                            // escalation data.
                            val arrEscalationMetaData = JSONArray(escalationFileContent)
                            escalationMetadata = ArrayList()
                            // Reads the array from last to first, so the list holds the entries in
                            // reverse file order. For example, [e0, e1, e2] becomes [e2, e1, e0].
                            for (i in arrEscalationMetaData.length() - 1 downTo 0) {
                                escalationMetadata.add(ProcessMetaData(arrEscalationMetaData.optJSONObject(i)))
                            }
                        }
                    }

                    historyVersion = ProcessHistoryVersion(version, ProcessMetaData(metaDataJson), versionsMetaData, escalationMetadata)
                } catch (e: JSONException) {
                    // Parse failures are only printed, and historyVersion stays null for the final
                    // check.
                    e.printStackTrace()
                }
            } else {
                Logger.e(Pair("MyBusinessFileStorage", "getProcessHistory"), "MY_BUSINESS|FILE_STORAGE", "metaDataContent is null")
            }
        }

        // The same download fallback as the missing-folder branch, applied when the folder exists
        // but no version could be built from it.
        if (historyVersion == null && processItem.downloadedVersion == 0 && processItem.downloadedDraftVersion == 0) {
            // Steps json not yet downloaded: downloaded version and downloaded draft version are 0
            val list = LocalDao.queryDownloadedAttachmentByProcessUuid(processUUID)
            var attachmentItem: ProcessAttachmentItem? = null
            if (list != null && CommonUtil.isNotEmpty(list)) {
                attachmentItem = list[0]
            }
            if (attachmentItem != null) {
                Logger.d(Pair("ProcessManager", "getProcessHistoryVersion"), "MY_BUSINESS", "processAttachmentItem automatic download value = " + attachmentItem!!.automaticDownload)
                Logger.d(Pair("ProcessManager", "getProcessHistoryVersion"), "MY_BUSINESS", "processAttachmentItem AttachmentStatus value = " + attachmentItem!!.attachmentStatus)
                // Automatic download
                if (attachmentItem!!.automaticDownload == 1) {
                    // Reset to 0
                    ProcessAttachmentDataProvider.resetAutomaticDownload(attachmentItem!!)
                    MyBusinessManager.getInstance().checkProcessDownloading(context, attachmentItem!!)
                }
            }
        }
        return historyVersion
    }

    /**
     * Rejects an empty UUID with error code 1 without switching threads. Otherwise it runs the
     * package-level takeTheLead on Dispatchers.IO and returns its result unchanged, suspending
     * until it finishes.
     */
    @JvmStatic
    suspend fun takeTheLead(context: Context, processUUID: String): ApiResult<Any?> {
        // Validation
        if (processUUID.isEmpty()) {
            Logger.w(Pair("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "processUUID is empty")
            return ApiResult.Error<Any?>(MyBusinessError(1, "processUUID is empty"))
        }
        // The fully qualified name is required: inside this object the simple name would resolve
        // to this member and call itself again.
        return withContext(Dispatchers.IO) { app.mybusiness.process.takeTheLead(context, processUUID) }
    }

    /**
     * Get contact phone number (if existed)
     * @param contact(STWContact)
     */
    fun getContactPhoneNumber(context: Context, contact: STWContact): String? {
        // A group gives "group:" plus its id; for example, id 42 gives "group:42". A subscriber
        // gives its phone's international number. An external contact gives the international
        // number STWContactApi finds for its system contact id. Any other contact kind, a missing
        // phone or no lookup result gives null.
        var result: String? = null
        if (contact is STWGroup) {
            result = "group:" + contact.groupId
        } else if (contact is STWSubscriber) {
            val phone = contact.phone
            if (phone != null) {
                result = phone.internationalNumber
            }
        } else if (contact is STWExternalContact) {
            val system = contact

            // Search the SmartMS phone of the contact
            val externalContactResult = STWContactApi.getSmartMsPhoneByContact(context, system.systemContactID)
            if (externalContactResult != null) {
                result = externalContactResult.internationalNumber
            }
        }
        return result
    }

    /**
     * Reads and parses the values file stored for the given version. It returns null for an empty
     * UUID, a missing or empty file, or invalid JSON. Unlike getProcessDataJson, it does no
     * version selection and starts no download check.
     */
    @JvmStatic
    fun getProcessDataJsonByVersion(version: Int, processUUID: String): JSONObject? {
        // Validation
        if (processUUID.isEmpty()) {
            Logger.w(Pair("ProcessManager", "getProcessDataJsonByVersion"), "MY_BUSINESS_PROCESS", "processUUID is empty")
            return null
        }
        val processDataJson: JSONObject?
        val processData = MyBusinessFileStorage.readProcessValues(processUUID, version)
        if (processData == null || processData.isEmpty()) {
            Logger.w(Pair("ProcessManager", "getProcessDataJsonByVersion"), "MY_BUSINESS_PROCESS", "Cannot retrieve data for processUUID $processUUID version = 1")
            return null
        } else {
            processDataJson = try {
                JSONObject(processData)
            } catch (je: JSONException) {
                Logger.w(Pair("ProcessManager", "getProcessDataJsonByVersion"), "MY_BUSINESS_PROCESS", "Bad json format of values for processUUID $processUUID version = 1")
                null
            }
        }
        return processDataJson
    }

    /**
     * Adds a date object from buildOptionDateJson to jsonData, under the uuid of the start option
     * or, when isStartOption is false, of the stop option. It mutates the given object and returns
     * that same object. Null data returns null, a missing option leaves the data unchanged, and
     * JSONException from put propagates to the caller.
     */
    @Throws(JSONException::class)
    fun putStartStopOption(startStopItem: StartStopItem, jsonData: JSONObject?, isStartOption: Boolean): JSONObject? {
        if (jsonData == null) {
            return null
        }
        if (isStartOption) {
            if (startStopItem.startOptionItem != null) {
                // The result takes the shape {optionUuid: {dateUuid: {date, time, tzd}}}; the
                // inner object comes from buildOptionDateJson.
                jsonData.put(startStopItem.startOptionItem!!.uuid, buildOptionDateJson(startStopItem.startOptionItem))
            }
        } else {
            if (startStopItem.stopOptionItem != null) {
                jsonData.put(startStopItem.stopOptionItem!!.uuid, buildOptionDateJson(startStopItem.stopOptionItem))
            }
        }
        return jsonData
    }

    /**
     * Stamps the current moment as a widget date value nested under the uuid of the option's date
     * item. The date uses "yyyy-MM-dd", the time uses "HH:mm" in the default time zone of
     * SimpleDateFormat, and tzd comes from DateUtil. For example, a time of 9:05 is rendered as
     * "09:05". A null option gives an empty object.
     */
    @Throws(JSONException::class)
    fun buildOptionDateJson(startStopOptionItem: StartStopOptionItem?): JSONObject {
        val optionDateJson = JSONObject()
        if (startStopOptionItem != null) {
            // Taking a single Date means the date and time strings describe the same instant, even
            // around midnight.
            val date = Date()
            // Locale.ENGLISH keeps the formatted digits and separators independent of the device
            // language.
            val dateFormatDate = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val strDate = dateFormatDate.format(date)
            val dateFormatTime = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            val strTime = dateFormatTime.format(date)
            val jWidgetDate = JSONObject()
            jWidgetDate.put("date", strDate)
            jWidgetDate.put("time", strTime)
            jWidgetDate.put("tzd", DateUtil.getTimeZoneOffset())
            optionDateJson.put(startStopOptionItem.optionDateItem.uuid, jWidgetDate)
        }
        return optionDateJson
    }

    /**
     * Removes what is stored on the device for a process. It deletes the process folder, then
     * deletes each attachment record and cancels its upload retry by uploadId, and finally
     * notifies the geolocation service. An empty UUID does nothing at all.
     */
    @JvmStatic
    fun deleteProcess(processUUID: String) {
        if (processUUID.isEmpty()) {
            return
        }

        // Delete process folder
        MyBusinessManager.getInstance().deleteProcessFolder(processUUID)

        // Delete process attachments and cancel their retries
        val attachmentItems = LocalDao.queryAttachmentByProcessUuid(processUUID)
        // A null attachment list skips straight to the geolocation notification.
        if (attachmentItems != null) {
            for (item in attachmentItems) {
                ProcessAttachmentDataProvider.getInstance().deleteProcessAttachment(item)
                MyBusinessManager.getInstance().cancelAttachmentRetry(item.uploadId)
            }
        }

        // Notify the geolocation service
        MyBusinessGeolocationService.getInstance().onProcessStateChanged(processUUID)
    }

    /**
     * Chooses how to recover a process download from its attachment record. With automaticDownload
     * 1, the column is set to 0 and MyBusinessManager re-checks the download. Otherwise, status 2
     * with transferType 1 triggers retryPendingRequests. Every other combination is only logged,
     * and a null item does nothing.
     */
    private fun checkFailedProcessDownload(context: Context, attachmentItem: ProcessAttachmentItem?) {
        if (attachmentItem == null) {
            return
        }
        val processStatus = attachmentItem.attachmentStatus
        val automaticDownload = attachmentItem.automaticDownload
        Logger.d(Pair("ProcessManager", "checkFailedProcessDownload"), "MY_BUSINESS_PROCESS", "attachmentStatus : $processStatus")

        // Automatic download
        if (automaticDownload == 1) {
            // Reset to 0
            val contentValues = ContentValues()
            contentValues.put("automatic_download", 0)
            ProcessAttachmentDataProvider.getInstance().updateAttachment(attachmentItem, contentValues)
            MyBusinessManager.getInstance().checkProcessDownloading(context, attachmentItem)
        } else if (processStatus == 2) {
            // transferType is a Long, so it is compared with 1L.
            if (attachmentItem.transferType == 1L) {
                Logger.i(Pair("ProcessManager", "checkFailedProcessDownload"), "MY_BUSINESS_PROCESS", "start process retry mechanism")
                // retryPendingRequests receives only the context, so it acts on the pending
                // requests as a whole rather than on this attachment alone.
                MyBusinessManager.getInstance().retryPendingRequests(context)
            }
        }
    }

    // The lib's internal ProcessManager (the other half of this object) sends these; STWProcessApi
    // calls them here.
    // The start and stop steps stand in StartProcessCoroutine.kt and StopProcessCoroutine.kt.
    suspend fun startProcess(context: Context, processUUID: String, onSuccess: (() -> Unit)?, onError: ((MyBusinessError) -> Unit)?) =
        app.mybusiness.process.startProcess(context, processUUID, onSuccess, onError)

    /**
     * Qualified for the same reason as takeTheLead: the simple name would call this member itself.
     */
    suspend fun stopProcess(context: Context, processUUID: String, onSuccess: (() -> Unit)?, onError: ((MyBusinessError) -> Unit)?) =
        app.mybusiness.process.stopProcess(context, processUUID, onSuccess, onError)

    /**
     * The library's cancelProcess takes the UUID before the context and the callbacks at both
     * ends, so the arguments are reordered here.
     */
    suspend fun cancelProcess(context: Context, processUUID: String, processName: String?, values: JSONObject?,
                              onSuccess: (() -> Unit)?, onError: ((MyBusinessError) -> Unit)?) =
        com.dormeren.smartms.lib.core.internal_ktx.mybusiness.cancelProcess(processUUID, context, onError, processName, values, onSuccess)

    /**
     * Forwarded unchanged to the library object that shares this object's simple name, which is
     * why the full package is written out.
     */
    suspend fun submitProcess(context: Context, processUUID: String, processName: String, values: JSONObject,
                              recipients: Array<String>, onSuccess: (() -> Unit)?, onError: ((MyBusinessError) -> Unit)?) =
        com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager.submitProcess(context, processUUID, processName, values, recipients, onSuccess, onError)

    /**
     * Same forwarding as submitProcess, with identical arguments, to the library's
     * completeProcess.
     */
    suspend fun completeProcess(context: Context, processUUID: String, processName: String, values: JSONObject,
                                recipients: Array<String>, onSuccess: (() -> Unit)?, onError: ((MyBusinessError) -> Unit)?) =
        com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager.completeProcess(context, processUUID, processName, values, recipients, onSuccess, onError)

    /**
     * Same forwarding as submitProcess, to the library's saveProcess.
     */
    suspend fun saveProcess(context: Context, processUUID: String, processName: String, values: JSONObject,
                            recipients: Array<String>, onSuccess: (() -> Unit)?, onError: ((MyBusinessError) -> Unit)?) =
        com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager.saveProcess(context, processUUID, processName, values, recipients, onSuccess, onError)

    /**
     * Chooses which stored values file to read and returns it parsed, or null when nothing
     * readable is found. Local source 1 applies when the user owns the process and either it has
     * no attachment or the first attachment's action is 1; every other case uses external source
     * 2. A local read takes the draft when locally modified, otherwise the values of
     * currentVersion. An external read derives the version from the attachment. Newer versions
     * than the downloaded ones start a download check, but the read still proceeds.
     */
    @JvmStatic
    fun getProcessDataJson(context: Context, processUUID: String): JSONObject? {
        val processItem: ProcessItem? = NotificationHelper.getInstance().getProcessByUuid(processUUID)
        if (processItem == null) {
            Logger.w(Pair("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS", "processItem is null")
            return null
        }
        var processDataJson: JSONObject? = null
        val isLocallyModified = processItem.isHasLocalChanges

        // Json data To load
        var jsonDataTxt: String?

        // List attachment
        val attachmentItems = LocalDao.queryAttachmentByProcessUuid(processUUID)
        // Only the first attachment record drives the choice.
        val attachmentItem = attachmentItems?.get(0)

        // Is owner ?
        val isOwner = processItem.isIOwn

        // data source 1 = LOCAL | 2 = EXTERNAL
        val dataSource = if (isOwner && (attachmentItem == null || attachmentItem.action == 1)) 1 else 2

        // The starting version; only the external branch adjusts it.
        var version = processItem.currentVersion
        Logger.d(Pair("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS", "version = $version")
        if (dataSource == 1) {
            // A draft newer than the downloaded one starts a download check, but the locally
            // stored values are still read and returned.
            if (processItem.currentDraftVersion > processItem.downloadedDraftVersion) {
                Logger.i(Pair("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS", "CurrentDraftVersion > DownloadedDraftVersion")
                checkFailedProcessDownload(context, attachmentItem)
            }
            if (isLocallyModified) {
                // Unsent local edits take precedence over stored versions.
                jsonDataTxt = MyBusinessFileStorage.readDraftValues(processUUID)
                if (jsonDataTxt == null || jsonDataTxt.isEmpty()) {
                    // When the draft file is absent or empty, the stored values of
                    // currentDraftVersion are used instead.
                    jsonDataTxt = MyBusinessFileStorage.readProcessValues(processUUID, processItem.currentDraftVersion)
                }
            } else {
                jsonDataTxt = MyBusinessFileStorage.readProcessValues(processUUID, processItem.currentVersion)
            }

            // Check that process data was retrieved
            if (jsonDataTxt == null || jsonDataTxt.isEmpty()) {
                Logger.w(Pair("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS", "process values data could not be retrieved")
            } else {
                try {
                    processDataJson = JSONObject(jsonDataTxt)
                } catch (je: JSONException) {
                    Logger.w(Pair("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS", "cannot read values json", je)
                }
            }
        } else if (dataSource == 2) {
            // For example, with currentVersion 4 and an attachment of transferType 1, version 3 is
            // read. Another transfer type reads the attachment's own version. With no attachment,
            // currentVersion is kept.
            if (attachmentItem != null && attachmentItem.action != 1) {
                if (attachmentItem.transferType == 1L) {
                    version -= 1
                } else {
                    version = attachmentItem.version
                }
            }
            // version 0 -> process not downloaded yet
            if (version == 0) {
                Logger.w(Pair("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS", "process not downloaded yet")
                checkFailedProcessDownload(context, attachmentItem)
            } else {
                // A server version ahead of the downloaded one starts a download check, while the
                // chosen stored version is still read.
                if (processItem.currentVersion > processItem.downloadedVersion) {
                    Logger.i(Pair("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS", "CurrentVersion > DownloadedVersion")
                    checkFailedProcessDownload(context, attachmentItem)
                }
                jsonDataTxt = MyBusinessFileStorage.readProcessValues(processUUID, version)

                // Check that process data was retrieved
                if (jsonDataTxt == null || jsonDataTxt.isEmpty()) {
                    Logger.w(Pair("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS", "process values data could not be retrieved")
                } else {
                    try {
                        processDataJson = JSONObject(jsonDataTxt)
                    } catch (je: JSONException) {
                        Logger.w(Pair("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS", "cannot read values json", je)
                    }
                }
            }
        }
        return processDataJson
    }

    // The process operations of STWProcessApi whose logic stands in this package's functions.

    @JvmStatic
    suspend fun duplicateProcess(context: Context, processUUID: String): ApiResult<STWProcess> =
        DuplicateProcess(context, processUUID).run()

    /**
     * Forwards to the package-level function with the UUID first; releaseControl below is the same
     * call with the arguments swapped.
     */
    @JvmStatic
    suspend fun releaseTheControl(processUUID: String, context: Context): ApiResult<String?> =
        app.mybusiness.process.releaseTheControl(processUUID, context)

    /** releaseTheControl with the arguments in the process stack's order. */
    @JvmStatic
    suspend fun releaseControl(context: Context, processUUID: String): ApiResult<String?> =
        app.mybusiness.process.releaseTheControl(processUUID, context)

    /** Stops the repeat of the process (the process stack's stopRepeat). */
    @JvmStatic
    suspend fun cancelRepeatProcess(context: Context, processUUID: String): ApiResult<String> =
        app.mybusiness.process.cancelRepeatProcess(processUUID, context)

    /** Deletes the process locally and on the server (DeleteProcess.kt). */
    @JvmStatic
    suspend fun deleteProcess(context: Context, process: STWProcess): ApiResult<Int> =
        app.mybusiness.process.deleteProcess(context, process)

    /** Renews (extends) the repeat cycle of the process. */
    @JvmStatic
    suspend fun renewRepeatProcessCycle(processUUID: String, context: Context): ApiResult<*> =
        extendRepeatProcessCycle(processUUID, context)

    /** Stops the repetition of the process (cancels its repeat). */
    @JvmStatic
    suspend fun stopRepeat(processUUID: String, context: Context): ApiResult<*> =
        cancelRepeatProcess(processUUID, context)

    /**
     * Forwards to the package-level syncLastRepeatProcess, qualified so that it does not resolve
     * to this member.
     */
    @JvmStatic
    suspend fun syncLastRepeatProcess(processUUID: String, context: Context): ApiResult<*> =
        app.mybusiness.process.syncLastRepeatProcess(processUUID, context)

    /**
     * The return type is inferred from the package-level function this forwards to.
     */
    @JvmStatic
    suspend fun getOrCreateProcessConversation(processUUID: String, context: Context) =
        app.mybusiness.process.getOrCreateProcessConversation(processUUID, context)

    /** Stores the sort type of the tab ("sort_types"); 0 removes it. */
    @JvmStatic
    fun setSortType(context: Context, sortType: Int, tab: Int) =
        app.mybusiness.process.setSortType(context, tab, sortType)

    /** The sort type stored for the tab by [setSortType]; 0 when none is stored. */
    @JvmStatic
    fun getSortType(context: Context, tab: Int): Int {
        // The preference holds one JSON object under "sort_types", keyed by the tab number as a
        // string. For example, {"2":3} gives 3 for tab 2 and 0 for tab 1.
        val value = PreferenceStore.getPreferences(context).getString("sort_types", "")
        if (value == null || value.isEmpty()) return 0
        // A corrupt stored value gives 0 instead of throwing.
        return try {
            JSONObject(value).optInt("$tab", 0)
        } catch (e: JSONException) {
            Logger.w(Pair("ProcessManager", "getSortType"), "MY_BUSINESS_PROCESS", "Cannot parse sort types!")
            0
        }
    }

    /** The process of this UUID from the database, or null (see ProcessRepository.getProcess). */
    @JvmStatic
    fun getProcess(context: Context, processUUID: String): STWProcess? = ProcessRepository.getProcess(context, processUUID)

    /**
     * Takes its context from core.SdkEnvironment.sdkState instead of from the caller.
     */
    @JvmStatic
    fun getProcess(processUUID: String): STWProcess? =
        ProcessRepository.getProcess(core.SdkEnvironment.sdkState.context, processUUID)

    /** The given history version of the process with its form (see ProcessHistoryLoader). */
    @JvmStatic
    fun loadHistoryByVersion(context: Context, version: Int, processUUID: String): ApiResult<ProcessHistoryVersion> =
        ProcessHistoryLoader(context, version, processUUID).load()

    /** Marks the processes' unread versions as read (see ProcessReadMarker); a failure goes to the listener. */
    @JvmStatic
    suspend fun markProcessesAsRead(processes: List<STWProcess>, context: Context, listener: (MyBusinessError) -> Unit) {
        // The list is copied into an ArrayList before being handed over. Success calls nothing,
        // and an error whose payload is not a MyBusinessError is dropped without reaching the
        // listener.
        val result = ProcessReadMarker(context, ArrayList(processes)).markProcessesAsRead()
        if (result is ApiResult.Error) {
            (result.error as? MyBusinessError)?.let(listener)
        }
    }

    /** Marks the revoked-control push of the process as seen (ProcessCoroutine kind 0). */
    @JvmStatic
    suspend fun setProcessControlRevokedRead(context: Context, processUUID: String) {
        // Whatever invokeSuspend returns is discarded.
        ProcessCoroutine(0, context, processUUID).invokeSuspend()
    }

    /** Sends the process's expiration read request (ProcessCoroutine kind 1). */
    @JvmStatic
    suspend fun syncProcessExpirationReadRequest(processUUID: String, context: Context) {
        // Any result of the request is discarded, as in setProcessControlRevokedRead.
        ProcessCoroutine(1, context, processUUID).invokeSuspend()
    }

    /** The stored versions of the process (ProcessCoroutine kind 2); empty when none can be read. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    suspend fun getProcessHistory(context: Context, processUUID: String): List<ProcessHistoryVersion> =
        (ProcessCoroutine(2, context, processUUID).invokeSuspend() as List<ProcessHistoryVersion>?) ?: emptyList()

    /** Sends the keep-alive request of the process (ProcessCoroutine kind 3). */
    @JvmStatic
    suspend fun keepProcessAlive(processUUID: String, context: Context) {
        // Any result is discarded; the caller only waits for completion.
        ProcessCoroutine(3, context, processUUID).invokeSuspend()
    }

    /** Creates a new process on the template (see createProcess). */
    @JvmStatic
    suspend fun createNewProcess(context: Context, templateUUID: String): ApiResult<STWProcess> =
        createProcess(context, templateUUID)

    /** The form preview of the template (see ProcessPreviewLoader). */
    @JvmStatic
    suspend fun loadProcessPreview(templateUUID: String) =
        kotlinx.coroutines.coroutineScope { with(ProcessPreviewLoader(templateUUID)) { load() } }

    /** Whether filters are set on the tab. */
    @JvmStatic
    fun hasFilters(context: Context, tab: Int): Boolean = ProcessFilterAccess(context, tab).hasProcessFilters()

    /** Removes the tab's filters; the number removed. */
    @JvmStatic
    fun resetTabFilters(context: Context, tab: Int): Int = ProcessFilterAccess(context, tab).processFilters()

    /**
     * Asks the server for the values of the previous process of this template whose widget
     * [widgetUUID] held [widgetValue] (ProcessFormSubmitter: the duplicate-values request); the
     * loaded values go to [onLoaded] (uuid, JSONObject), a failure to [onError].
     */
    @JvmStatic
    fun loadPreviousProcessData(processUUID: String, widgetUUID: String, widgetValue: Any?, widgetUUIDs: List<String>,
                                onError: ((com.dormeren.smartms.lib.core.api_ktx.Error) -> Unit)?, onLoaded: (Any?, Any?) -> Any?) {
        // An unknown process reports error code 1 through onError and sends no request.
        val processItem = NotificationHelper.getInstance().getProcessByUuid(processUUID)
        if (processItem == null) {
            Logger.w(Pair("ProcessManager", "loadPreviousProcessData"), "MY_BUSINESS_PROCESS", "processItem is null")
            onError?.invoke(MyBusinessError(1, "One or more params are invalid"))
            return
        }
        // Copies the widget UUIDs into an ArrayList<Any> and adapts both callbacks: errors reach
        // onError as MyBusinessError, and loaded uuid and data pairs reach onLoaded. submit()
        // starts the request.
        ProcessFormSubmitter(processItem, processUUID, widgetUUID, widgetValue, ArrayList<Any>(widgetUUIDs),
            { error -> onError?.invoke(error as MyBusinessError) }, { uuid, data -> onLoaded(uuid, data) }).submit()
    }

    /** The attachments stored for the process, or null when it has none. */
    @JvmStatic
    fun getProcessAttachment(context: Context, processUUID: String): List<ProcessAttachmentItem>? =
        LocalDao.queryAttachmentByProcessUuid(processUUID)

    /** Marks the not-allowed-recipients popup of the process as seen (seen_recipient_not_allowed). */
    @JvmStatic
    fun markSeen(context: Context, process: STWProcess) {
        // Sets the flag column to 1 in the process row found by UUID, leaving every other column
        // untouched.
        val contentValues = ContentValues()
        contentValues.put("seen_recipient_not_allowed", 1)
        NotificationHelper.getInstance().updateProcessByUuid(context, process.processUUID, contentValues)
    }
}
