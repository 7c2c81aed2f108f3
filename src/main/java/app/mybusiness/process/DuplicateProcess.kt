/*
 * Copies a stored process into a new process with a fresh UUID and returns the new STWProcess or a
 * MyBusinessError. run first loads the old process row and the template JSON saved on file for it,
 * then parses that JSON. Next it looks up the template that the old process refers to, builds and
 * inserts a new ProcessEntity, copies the attachments and reloads the new process through
 * ProcessRepository. Finally it writes the old process's values into the new process against the
 * parsed template and saves them as draft data. Every failure is logged and ends the call early,
 * with code 1 when the process is missing or could not be created, or code 8 when the template
 * JSON or the values are unavailable.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.data.entity.ProcessEntity
import app.flow.ProcessRepository
import app.media.StringUtil
import app.mybusiness.MyBusinessManager
import app.mybusiness.helper.MyBusinessFileStorage
import app.util.StringUtils
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

/**
 * Holds the context used for database and contact access, plus the UUID of the process to copy;
 * each run call creates another copy with its own random UUID.
 */
class DuplicateProcess(private val context: Context, private val oldProcessUUID: String) {

    suspend fun run(): ApiResult<STWProcess> {

        // The old row is needed at the end for its attachmentPath when reading values; if it is
        // missing, the call fails with code 1 before any file is read.
        val oldItem = DatabaseProvider.getInstance(context).processDao().getProcess(oldProcessUUID)
        if (oldItem == null) {
            Logger.w(
                Pair.create("ProcessManager", "duplicateProcess"),
                "MY_BUSINESS_PROCESS", "old Process is null"
            )
            val error = MyBusinessError(
                1,
                "Process duplication failed : old process not found!",
                null
            )
            return ApiResult.Error(error)
        }

        // An empty UUID skips the file read and leaves the JSON null, so the check below fails
        // with code 8.
        val templateJsonStr = if (StringUtil.isEmpty(oldProcessUUID)) {
            Logger.w(
                Pair.create("MBWorkspaceImpl", "getProcessTemplateData"),
                "MY_BUSINESS", "processUUID is null!"
            )
            null
        } else {
            MyBusinessFileStorage.readProcessTemplate(oldProcessUUID)
        }
        // Both a null result from the file read and an empty string end the call with code 8.
        if (templateJsonStr.isNullOrEmpty()) {
            Logger.w(
                Pair.create("ProcessManager", "duplicateProcess"),
                "MY_BUSINESS_PROCESS", "could not retrieve template json from file"
            )
            val error = MyBusinessError(
                8,
                "Could not retrieve template json from file",
                null
            )
            return ApiResult.Error(error)
        }

        val jsonObject: JSONObject
        // Malformed JSON also ends the call with code 8; the parsed object is kept to shape the
        // copied values at the end.
        try {
            jsonObject = JSONObject(templateJsonStr)
        } catch (e: JSONException) {
            Logger.w(
                Pair.create("ProcessManager", "duplicateProcess"),
                "MY_BUSINESS_PROCESS", "could not read template json"
            )
            val error = MyBusinessError(
                8,
                "Could not retrieve template json from file",
                null
            )
            return ApiResult.Error(error)
        }

        // Each nested branch assigns process exactly once; every failure leaves it null, which
        // becomes code 1 below.
        val process: STWProcess?
        if (oldProcessUUID.isNotEmpty()) {
            val itemOldProcess =
                DatabaseProvider.getInstance(context).processDao().getProcess(oldProcessUUID)
            if (itemOldProcess != null) {
                // The template must still exist in the database, because the new process keeps the
                // same refTemplateUuid.
                val itemTemplate = DatabaseProvider.getInstance(context).templateDao()
                    .getTemplateByUuid(itemOldProcess.refTemplateUuid)
                if (itemTemplate != null) {
                    val newProcessUUID = UUID.randomUUID().toString()
                    Logger.d(
                        Pair.create("MyBusinessManagerKt", "duplicateProcess"),
                        "MY_BUSINESS|TEMPLATE",
                        "create process from template [templateUUID:" + itemOldProcess.refTemplateUuid + "] => [processUUID:" + newProcessUUID + "]"
                    )
                    val myContact = STWContactApi.getMyContact(context)
                    var authorPhone: String? = null
                    var authorNumber: String? = null
                    var authName: String? = null
                    // Without a contact of my own, the initiator, the sender and both names stay
                    // null in the new row.
                    if (myContact != null) {
                        val phone = myContact.phone
                        authorPhone = phone?.let { "${it.internationalNumber}@${it.fqdn}" }
                        authorNumber = phone?.internationalNumber
                        authName = myContact.displayName
                    }
                    // The old label and the suffix " (1)" go through StringUtils.withSuffix to
                    // name the copy.
                    val label = StringUtils.withSuffix(itemOldProcess.label, " (1)")
                    // Priority, tag, icon and the due fields are copied from the old row; the
                    // creation and update dates are both set to the current epoch milliseconds as
                    // strings.
                    val itemNewProcess = ProcessEntity(
                        processUuid = newProcessUUID,
                        refTemplateUuid = itemOldProcess.refTemplateUuid,
                        label = label,
                        initiator = authorPhone,
                        initiatorName = authName,
                        creationDate = "${System.currentTimeMillis()}",
                        priority = itemOldProcess.priority,
                        priorityUsed = itemOldProcess.priorityUsed,
                        tag = itemOldProcess.tag,
                        icon = itemOldProcess.icon,
                        due = itemOldProcess.due,
                        dueDate = itemOldProcess.dueDate,
                        sender = authorNumber,
                        senderName = authName,
                        lastUpdateDate = "${System.currentTimeMillis()}"
                    )

                    val index =
                        DatabaseProvider.getInstance(context).processDao().insert(itemNewProcess)
                    // A returned row id of -1 is treated as a failed insert, so no attachments are
                    // copied and the call ends with code 1.
                    if (index != -1L) {
                        MyBusinessManagerKt.copyAttachments(
                            itemOldProcess.attachmentPath,
                            itemOldProcess.processUuid,
                            newProcessUUID
                        )
                        // Attachments are copied before the reload; the reload itself may return
                        // null, which also leads to code 1.
                        process = ProcessRepository.getProcess(context, newProcessUUID)
                    } else {
                        process = null
                    }
                } else {
                    Logger.w(
                        Pair.create("MyBusinessManagerKt", "duplicateProcess"),
                        "MY_BUSINESS|TEMPLATE",
                        "processTemplate is null from DB for templateUUID : " + itemOldProcess.refTemplateUuid
                    )
                    process = null
                }
            } else {
                Logger.w(
                    Pair.create("MyBusinessManagerKt", "duplicateProcess"),
                    "MY_BUSINESS|TEMPLATE", "old Process is null!"
                )
                process = null
            }
        } else {
            Logger.w(
                Pair.create("MyBusinessManagerKt", "duplicateProcess"),
                "MY_BUSINESS|TEMPLATE", "oldProcessUUID is empty!"
            )
            process = null
        }

        if (process != null) {
            // Values are read using the old UUID and the old attachment path, then written under
            // the new UUID using the parsed template JSON.
            val values =
                MyBusinessManagerKt.readProcessValues(oldProcessUUID, oldItem.attachmentPath)
            // also returns its receiver, so the run block executes only when writeProcessValues
            // returns null; in that case the new row stays inserted but the call returns code 8.
            MyBusinessManagerKt.writeProcessValues(process.processUUID, values, jsonObject)
                ?.also {
                    MyBusinessManager.getInstance().saveProcessDraftData(
                        context = context,
                        processUUID = process.processUUID,
                        processName = process.label,
                        processJson = it
                    )
                } ?: run {
                Logger.w(
                    Pair.create("ProcessManager", "duplicateProcess"),
                    "MY_BUSINESS_PROCESS", "values is null"
                )
                return ApiResult.Error(
                    MyBusinessError(
                        8,
                        "Could not duplicate process due to null values",
                        null
                    )
                )
            }
            // Success is returned only after the draft data has been saved.
            return ApiResult.Success(process)
        } else {
            Logger.w(
                Pair.create("ProcessManager", "duplicateProcess"),
                "MY_BUSINESS", "Error while creating process from original process"
            )
            val error = MyBusinessError(
                1,
                "Could not retrieve template json from file",
                null
            )
            return ApiResult.Error(error)
        }
    }
}
