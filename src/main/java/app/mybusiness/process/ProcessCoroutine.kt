/*
 * Runs one of several process-related jobs picked by an integer kind, all inside a single suspend
 * method. Kinds 0, 1 and 3 queue a MyBusinessRequest with SipManager for the given process id, and
 * kind 0 also marks the process's control revoke as read in the local database. Kind 2 rebuilds
 * the process's version history from encrypted files on disk and returns it. Kind 7 posts the
 * string over HTTP and records success in preferences, and every other kind deletes a file-info
 * row keyed by the string. No state is shared between calls; each call reads the database, files,
 * network or preferences afresh.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import android.util.SparseArray
import app.async.tasks.DownloadUrlSource
import app.category.RoomCoroutineHelper
import app.giphy.util.ContactsUpdater
import app.di.PreferenceStore
import app.download.HttpRequestWrapper
import app.download.HttpResult
import app.flow.ProcessRepository
import app.storage.SecureFileStorage
import app.json.JsonSerializer
import app.media.CommonUtil
import app.media.FileUtils
import app.media.StringUtil
import app.messaging2.IndexedFlow
import app.messaging2.ResultLogger
import app.mybusiness.FileFilterByMode
import app.mybusiness.MyBusinessManager
import androidx.room.RoomSQLiteQuery
import text.StringFormatter
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.MyBusinessRequest
import account.response.ResponseResolver
import app.sorting.SwitchComparator
import app.mybusiness.helper.MyBusinessFileStorage
import app.storage2.AppStorage
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessHistoryVersion
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMetaData
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.provider.MyRulesPackageDataProvider
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import database.DatabaseProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.UUID

/**
 * The same processUuid field carries a process id for most kinds, but kind 7 sends it as the
 * request body value and the default branch uses it as the key of the row to delete.
 */
class ProcessCoroutine(
    val kind: Int,
    val context: Context,
    val processUuid: String
) {
    /**
     * Branches only on kind, so any kind not listed (including 4, 5, 6 and negatives) falls
     * through to the file-row deletion in the else branch.
     */
    suspend fun invokeSuspend(): Any? {
        when (kind) {
            0 -> {
                // The process row is only used to decide whether to proceed; the STWProcess built
                // from it is not read further in this branch.
                val stwProcess = DatabaseProvider.provider.getDatabase(context).processDao()
                    .getProcessApiHolder(processUuid)?.let {
                        STWProcess(
                            context, it
                        )
                    }
                if (stwProcess != null) {
                    // A fresh random id per call is assigned to the request below, so two calls
                    // for the same process never share a request uuid.
                    val requestId = UUID.randomUUID().toString()
                    MyBusinessManager.getInstance()
                    if (StringUtil.isBlank(processUuid)) {
                        Logger.w(
                            Pair.create("MyBusinessManager", "sendProcessSyncOverwrittenOwnerReadRequest"),
                            "MY_BUSINESS_PROCESS",
                            "processUUID is null!"
                        )
                    } else {
                        // The request is only queued here; the database update below runs right
                        // away and does not wait for or depend on the server's answer.
                        SipManager.getInstance().addRequest(
                            RequestContext(
                                MyBusinessRequest(
                                    context,
                                    b_2.serviceRequestHeaders("ProcessSyncOverwrittenOwnerRead"),
                                    StringFormatter.of("ProcessId", processUuid)
                                ).apply { uuid = requestId },
                                ResultLogger(10),
                                ResponseResolver(false)
                            )
                        )
                    }
                    // Marks the process control revoke as read inside a database transaction
                    val processDao = DatabaseProvider.provider.getDatabase(context).processDao()
                    // The statement is bound to parameter 1 with the process id, so only rows for
                    // that process are updated.
                    val database = processDao.database
                    // Room's guard that this blocking statement is not being run inside a
                    // suspending transaction on the current thread.
                    database.assertNotSuspendingTransaction()
                    val revokedReadStatement = processDao.setControlRevokedReadStatement
                    val acquire = revokedReadStatement.acquire()
                    acquire.bindString(1, processUuid)
                    // The outer finally returns the statement to the DAO's pool even if
                    // beginTransaction or the update throws.
                    try {
                        database.beginTransaction()
                        try {
                            acquire.executeUpdateDelete()
                            // If executeUpdateDelete throws, this line is skipped and
                            // endTransaction rolls the update back.
                            database.setTransactionSuccessful()
                        } finally {
                            database.endTransaction()
                        }
                    } finally {
                        revokedReadStatement.release(acquire)
                    }
                } else {
                    Logger.w(
                        Pair.create("ProcessManager", "setProcessControlRevokedRead"),
                        "MY_BUSINESS_PROCESS",
                        "processItem is null"
                    )
                }
            }
            // Uses isEmpty rather than the isBlank check of kind 0, so a whitespace-only id is
            // still sent.
            1 -> if (processUuid.isEmpty()) {
                Logger.w(
                    Pair.create("ProcessManager", "syncProcessExpirationReadRequest"),
                    "MY_BUSINESS|SIP", "processUUID is empty"
                )
            } else {
                val request1 = MyBusinessRequest(
                    context,
                    b_2.serviceRequestHeaders("ProcessSyncExpirationRead"),
                    StringFormatter.of("ProcessId", processUuid)
                ).apply {
                    uuid = UUID.randomUUID().toString()
                }
                val responseResolver = ResponseResolver(false)
                // The callback and resolver are created per request and handed over with it;
                // nothing here reads the result afterwards.
                val callbacks = ResultLogger(4)
                val sipManager = SipManager.getInstance()
                sipManager.addRequest(
                    RequestContext(
                        request1, callbacks, responseResolver
                    )
                )
            }
            2 -> {
                // A missing process makes this branch return null without touching the file
                // system.
                val process = ProcessRepository.getProcess(context, processUuid)
                // Stays null until at least one version is parsed, so the caller gets null rather
                // than an empty list when no version could be read.
                var history: ArrayList<ProcessHistoryVersion>? = null
                if (process == null) {
                    Logger.w(
                        Pair.create("ProcessManager", "getProcessHistory"),
                        "MY_BUSINESS_PROCESS",
                        "process is null"
                    )
                } else {
                    val historyDir = SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUuid))
                    // When the folder does not exist, versionDirs is null and the directory scan
                    // is skipped, but the attachment fallback below can still run.
                    val versionDirs = if (historyDir.exists()) historyDir.listFiles(FileFilterByMode(5)) else null
                    if (versionDirs != null) {
                        // The version number given to each entry later is its position in this
                        // sorted array plus one, so this ordering decides which folder counts as
                        // which version.
                        Arrays.sort(versionDirs, SwitchComparator(7))
                        // Metadata entries grouped by process version
                        val metaDataByVersion = SparseArray<MutableList<JSONObject>>()
                        val metaDataFiles = MyBusinessFileStorage.listProcessMetadataFiles(processUuid)
                        if (metaDataFiles != null && !metaDataFiles.isEmpty()) {
                            for (metaDataFile in metaDataFiles) {
                                val versionEntry = MyBusinessFileStorage.readVersionMetadata(metaDataFile)
                                if (versionEntry != null) {
                                    // Each metadata file yields a pair of version number and JSON
                                    // object; several files with the same version are collected
                                    // into one list.
                                    var entries = metaDataByVersion.get(versionEntry.first as Int)
                                    if (entries == null) {
                                        entries = ArrayList()
                                    }
                                    entries.add(versionEntry.second as JSONObject)
                                    // Needed for a newly created list; for an existing list it
                                    // stores the same reference again.
                                    metaDataByVersion.put(versionEntry.first as Int, entries)
                                }
                            }
                        }
                        // Walks the sorted folders from last to first, so history lists the
                        // highest version first. For example, three folders at indexes 0, 1, 2 are
                        // added as versions 3, 2, 1 in that order.
                        for (index in versionDirs.size - 1 downTo 0) {
                            val versionDir = versionDirs[index]
                            val separator = File.separatorChar
                            val metaDataPath = versionDir.absolutePath + separator + "metadata.json"
                            // A folder without metadata.json is skipped, but the versions of the
                            // other folders do not shift, since they come from the array index,
                            // not from a counter.
                            if (FileUtils.exists(metaDataPath)) {
                                val metaDataContent = try {
                                    SecureFileStorage().readContent(versionDir.absolutePath + separator + "metadata.json")
                                } catch (e: IOException) {
                                    Logger.e(
                                        Pair.create("MyBusinessFileStorage", "getProcessHistory"), e,
                                        "MY_BUSINESS|FILE_STORAGE", "Error when read file!"
                                    )
                                    null
                                }
                                if (metaDataContent == null) {
                                    Logger.e(
                                        Pair.create("MyBusinessFileStorage", "getProcessHistory"),
                                        "MY_BUSINESS|FILE_STORAGE", "metaDataContent is null"
                                    )
                                } else {
                                    // Matches the keys stored in metaDataByVersion, so metadata
                                    // files for version 2 attach to the folder at index 1.
                                    val version = index + 1
                                    // A JSONException anywhere in this block, including a
                                    // malformed escalation.json, drops this whole version from the
                                    // history and the loop goes on with the next folder.
                                    try {
                                        val metaDataObject = JSONObject(metaDataContent)
                                        val versionEntries = metaDataByVersion.get(version)
                                        val versionMetaData: ArrayList<ProcessMetaData>?
                                        if (versionEntries != null) {
                                            versionMetaData = ArrayList()
                                            for (entry in versionEntries) {
                                                versionMetaData.add(ProcessMetaData(entry))
                                            }
                                        } else {
                                            // Versions with no separate metadata files get null,
                                            // not an empty list.
                                            versionMetaData = null
                                        }
                                        val escalationPath =
                                            versionDir.absolutePath + File.separatorChar + "escalation.json"
                                        // Stays null when escalation.json is missing or cannot be
                                        // read, which is distinct from an empty escalation list.
                                        var escalations: ArrayList<ProcessMetaData>? = null
                                        if (FileUtils.exists(escalationPath)) {
                                            val escalationContent = try {
                                                SecureFileStorage().readContent(escalationPath)
                                            } catch (e: IOException) {
                                                Logger.e(
                                                    Pair.create("MyBusinessFileStorage", "getProcessHistory"), e,
                                                    "MY_BUSINESS|FILE_STORAGE", "Error when read file!"
                                                )
                                                null
                                            }
                                            if (escalationContent != null) {
                                                val escalationArray = JSONArray(escalationContent)
                                                escalations = ArrayList()
                                                // The escalation array is copied in reverse, so a
                                                // JSON array of length 3 is added as positions 2, 1,
                                                // 0.
                                                for (position in escalationArray.length() - 1 downTo 0) {
                                                    escalations.add(ProcessMetaData(escalationArray.optJSONObject(position)))
                                                }
                                            }
                                        }
                                        if (history == null) {
                                            history = ArrayList()
                                        }
                                        history.add(
                                            ProcessHistoryVersion(
                                                version, ProcessMetaData(metaDataObject),
                                                versionMetaData, escalations
                                            )
                                        )
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                    // Runs only when nothing was parsed and the process has neither a downloaded
                    // version nor a downloaded draft version.
                    if (history == null && process.downloadedVersion == 0
                        && process.downloadedDraftVersion == 0
                    ) {
                        val attachments = app.contacts.LocalDao
                            .queryAttachmentByProcessUuid(processUuid)
                        val attachmentItem = if (attachments != null && CommonUtil.isNotEmpty(attachments)) {
                            // Only the first attachment returned for the process is looked at;
                            // others are ignored.
                            attachments[0] as ProcessAttachmentItem
                        } else {
                            null
                        }
                        if (attachmentItem != null) {
                            Logger.d(
                                Pair.create("ProcessManager", "getProcessHistory"), "MY_BUSINESS",
                                "processAttachmentItem automatic download value = " + attachmentItem.automaticDownload
                            )
                            Logger.d(
                                Pair.create("ProcessManager", "getProcessHistory"), "MY_BUSINESS",
                                "processAttachmentItem AttachmentStatus value = " + attachmentItem.attachmentStatus
                            )
                            // A download starts only when automaticDownload is exactly 1. The flag
                            // is reset through the data provider before the download is started.
                            if (attachmentItem.automaticDownload == 1) {
                                ProcessAttachmentDataProvider.resetAutomaticDownload(attachmentItem)
                                MyBusinessManager.getInstance().downloadAttachment(context, attachmentItem)
                            }
                        }
                    }
                }
                // Returns directly, so kind 2 never reaches the Unit return at the end.
                return history
            }
            3 -> if (processUuid.isEmpty()) {
                Logger.w(
                    Pair.create("ProcessManager", "keepProcessAlive"),
                    "MY_BUSINESS_PROCESS",
                    " ProcessUUID is empty!"
                )
            } else {
                // Unlike kinds 0 and 1, no uuid is assigned to this request here.
                SipManager.getInstance().addRequest(
                    RequestContext(
                        MyBusinessRequest(
                            context,
                            b_2.serviceRequestHeaders("ProcessKeepAlive"),
                            StringFormatter.of("ProcessId", processUuid)
                        ), ResultLogger(7), ResponseResolver(false)
                    )
                )
            }
            7 -> {
                val cskIMessage = processUuid
                if (cskIMessage != null) {
                    // Starts with a fresh HttpResult so that the catch block has an object to mark
                    // as failed even when the request never ran.
                    var httpResult: HttpResult? = HttpResult()

                    try {
                        Logger.d(Pair.create("SendCskDataRequest", "execute"), "NETWORK|HTTP", "executeHttpRequest")
                        val bodyJsonObject = JSONObject()
                        // The request body is a single-field JSON object, for example {"Csk":
                        // "<value>"}.
                        bodyJsonObject.put("Csk", cskIMessage)
                        Logger.d(
                            Pair.create("SendCskDataRequest", "execute"), "NETWORK|HTTP",
                            "SendCskDataRequest : bodyJsonObject created"
                        )

                        // The URL is null when getBaseUrl returns null, and it is passed on to the
                        // request source unchanged.
                        val url = ContactsUpdater.getBaseUrl()?.append("/send_csk")?.toString()
                        httpResult = HttpRequestWrapper(1).performRequest(
                            "POST", null, bodyJsonObject.toString(), true,
                            DownloadUrlSource(url, 6)
                        )
                        val responseString = httpResult?.data?.toString()

                        Logger.d(
                            Pair.create("SendCskDataRequest", "execute"), "NETWORK|HTTP",
                            "http request executed httpResult: " + httpResult
                        )
                        Logger.d(
                            Pair.create("SendCskDataRequest", "execute"), "NETWORK|HTTP",
                            "http request executed result: " + responseString
                        )
                        // A null or empty body leaves responseType as performRequest set it, so
                        // the 200 check below alone decides success in that case.
                        if (responseString != null && responseString.length > 0) {
                            // The body must parse as a JSON object; an array or invalid JSON
                            // throws, which the catch block turns into responseType 19.
                            val responseMap = JsonSerializer().fromJson(Map::class.java, responseString) as Map<*, *>

                            if (responseMap.containsKey("error")) {
                                // Any "error" key, whatever its value, marks the result as failed
                                // with 19; otherwise it is set to 17. For example, a 200 reply of
                                // {"ok":true} ends as 17 and is recorded as synced.
                                httpResult?.responseType = 19
                            } else {
                                httpResult?.responseType = 17
                            }
                        }
                        // A null result from performRequest is replaced with a failed result, so
                        // the check after the try never sees null.
                        if (httpResult == null) {
                            httpResult = HttpResult()
                            httpResult.responseType = 19
                        }
                    } catch (e: Exception) {
                        Logger.e(Pair.create("SendCskDataRequest", "execute"), e, "NETWORK|HTTP", "Error")
                        if (httpResult == null) {
                            httpResult = HttpResult()
                        }
                        // Every exception, including JSON and network errors, ends with
                        // responseType 19, so the CSK is never recorded as synced after a failure.
                        httpResult.responseType = 19
                    }
                    // Success needs HTTP status 200 and a responseType other than 19 set above.
                    // So a 200 response that carries an "error" key does not record the CSK as
                    // synced.
                    if (httpResult!!.responseCode == 200 && httpResult.responseType != 19) {
                        // The flag is only ever set to true here; a failed upload leaves any
                        // earlier value untouched.
                        PreferenceStore.getPreferences(context).putBoolean("CskSynced", true)
                        Logger.d(
                            Pair("KmsManager", "sendCSKIMessage"), "KMS",
                            "CSK IMessage successfully uploaded to server"
                        )
                    }
                } else {
                    Logger.w(Pair("KmsManager", "sendCSKIMessage"), "KMS", "CSK IMessage is null")
                }
            }
            else -> {
                // Deletes the file entry inside a database transaction
                val fileInfoDao = DatabaseProvider.provider.getDatabase(context).fileInfoDao()
                // Same acquire, bind, transaction and release pattern as kind 0, here deleting
                // rows whose key matches processUuid.
                val database = fileInfoDao.database
                database.assertNotSuspendingTransaction()
                val deleteStatement = fileInfoDao.deleteStatement
                val acquire = deleteStatement.acquire()
                if (processUuid == null) {
                    acquire.bindNull(1)
                } else {
                    acquire.bindString(1, processUuid)
                }
                val response = try {
                    database.beginTransaction()
                    try {
                        // The number of deleted rows is kept as the value of the try expression so
                        // it can be logged after the transaction ends; it is 0 when no row
                        // matched.
                        val deletedRows = acquire.executeUpdateDelete()
                        database.setTransactionSuccessful()
                        deletedRows
                    } finally {
                        database.endTransaction()
                    }
                } finally {
                    // Releases the statement even if the delete or the transaction calls throw, in
                    // which case the exception propagates and nothing is logged.
                    deleteStatement.release(acquire)
                }
                // The deleted-row count is only logged; the method still returns Unit for this
                // kind.
                Logger.d(
                    Pair.create("FileInfoProvider", "removeFile"), "FILE",
                    "result of file deletion " + response
                )
            }
        }
        // Every kind except 2 returns Unit; kind 2 returns the history list.
        return Unit
    }
}
