/*
 * Creates a new local process instance from a stored template and returns it as an STWProcess
 * wrapped in ApiResult. It loads the template row, reads and parses the template JSON file, and
 * derives priority, step count and due date from that JSON. Owner details come from the contact
 * returned by STWContactApi.getMyContact. It then inserts a ProcessItem, copies the template
 * folder under the new process UUID and maps the reloaded row to the API model. Failures return
 * ApiResult.Error with code 1 when the template row is missing, 6 when the template file is
 * missing, empty or not valid JSON, and 8 when insertion, reloading or mapping fails.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.util.PathConstants
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.item.ProcessItem
import files.StorageProvider
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMapper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import storage.ProcessFileStorage
import sync.TemplateSyncManager
import app.media.FileUtils
import app.util.StringUtils
import java.io.IOException
import java.util.Calendar
import java.util.UUID

suspend fun createNewProcess(
    context: Context,
    templateUUID: String
): ApiResult<STWProcess> {
    // The template row must exist before anything else. A missing row returns code 1 with the same
    // "Process not found!" message used for processes.
    val templateItem = DatabaseProvider.database(context).templateDao().getTemplateByUuid(templateUUID)?.templateEntity
    if (templateItem == null) {
        Logger.w(
            Pair.create("ProcessManager", "createNewProcess"),
            "MY_BUSINESS_PROCESS",
            "templateItem is null"
        )
        return ApiResult.Error(
            MyBusinessError(
                1,
                "Process not found!",
                null
            )
        )
    }
    // The JSON is read only when the UUID is non-empty and the file exists. A read IOException is
    // logged and turned into null, so every failure here ends as a null string.
    val templateJsonString: String? = if (StringUtils.isEmpty(templateUUID)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "getTemplateData"),
            "MY_BUSINESS",
            "templateUUID is null!"
        )
        null
    } else {
        Logger.d(
            Pair.create("MyBusinessFileStorage", "getTemplateData"),
            "MY_BUSINESS",
            "MyBusinessFileStorage::getTemplateData $templateUUID"
        )
        val templateFilePath = ProcessFileStorage.getTemplateFilePath(templateUUID)
        val separator = PathConstants.SEPARATOR
        if (FileUtils.exists(templateFilePath)) {
            try {
                StorageProvider.getInstance().readContent(ProcessFileStorage.getTemplateFilePath(templateUUID))
            } catch (e: IOException) {
                Logger.e(
                    Pair.create("MyBusinessFileStorage", "getTemplateData"),
                    e,
                    "MY_BUSINESS",
                    "Error when read the template file!"
                )
                null
            }
        } else {
            null
        }
    }
    // An empty or unreadable file means the local copy cannot be used. downloadedVersion is reset
    // to 0 and saved, TemplateSyncManager is asked to refresh, and the caller gets code 6.
    if (templateJsonString.isNullOrEmpty()) {
        Logger.w(
            Pair.create("ProcessManager", "createNewProcess"),
            "MY_BUSINESS",
            "could not retrieve template json from file"
        )
        templateItem.downloadedVersion = 0
        DatabaseProvider.database(context).templateDao().updateTemplate(templateItem)
        TemplateSyncManager.getInstance().refresh(context)
        return ApiResult.Error(
            MyBusinessError(
                6,
                "Template is not downloaded yet",
                null
            )
        )
    }
    // Malformed JSON returns code 6 without touching the template row, unlike the missing-file
    // case above.
    val templateJson = try {
        JSONObject(templateJsonString)
    } catch (ex: JSONException) {
        Logger.w(
            Pair.create("ProcessManager", "createNewProcess"),
            "MY_BUSINESS_PROCESS",
            "An error occurred when trying to load template Json"
        )
        return ApiResult.Error(
            MyBusinessError(
                6,
                "Cannot load template",
                null
            )
        )
    }
    val processLabel = templateItem.label
    // The template row is read a second time, and its ownerUUID becomes the process owner. A null
    // result at this point returns code 8.
    val templateReadItem = DatabaseProvider.database(context).templateDao().getTemplateByUuid(templateUUID)?.templateEntity
    return if (templateReadItem != null) {
        val processUUID = UUID.randomUUID().toString()
        var priority = 0
        // For example, enforcedPriority "3" gives priority 3 and hasPriority 1. A missing, blank
        // or non-numeric value leaves 0, and "0" or a negative number also fails the check below.
        // Each of these becomes the default priority 2 with hasPriority 0.
        if (templateJson.has("enforcedPriority")) {
            val priorityStr = templateJson.optString("enforcedPriority")
            if (!StringUtils.isBlank(priorityStr)) {
                try {
                    priority = Integer.parseInt(priorityStr)
                } catch (e: NumberFormatException) {
                    Logger.e(
                        Pair.create("TemplateManager", "processAttachmentDownloaded"),
                        "MY_BUSINESS|TEMPLATE",
                        "Error while parsing priority from template!",
                        e
                    )
                }
            }
        }
        val hasPriority = if (priority > 0) 1 else 0
        priority = if (priority > 0) priority else 2
        val autoRoutingObject = templateJson.optJSONObject("autoRouting")
        // totalStep stays 0 unless the template's autoRouting object has enabled set to true. In
        // that case it is 1 plus one for each block carrying its own autoRouting object: three
        // blocks with two routed give 3, and no blocks give 1. A total of 0 is stored as null
        // through takeIf.
        var totalStep = 0
        if (autoRoutingObject != null && autoRoutingObject.optBoolean("enabled", false)) {
            val blocksArray: JSONArray? = templateJson.optJSONArray("blocks")
            totalStep = if (blocksArray == null || blocksArray.length() <= 0) {
                1
            } else {
                var totalSteps = 1
                for (i in 0 until blocksArray.length()) {
                    val blockObject = blocksArray.optJSONObject(i)
                    if (blockObject != null && blockObject.optJSONObject("autoRouting") != null) {
                        totalSteps++
                    }
                }
                totalSteps
            }
        }
        val isMandatory = if (templateJson.optBoolean("mandatoryDueDate", false)) 1 else 0
        // With mandatoryDueDate set to true, the due date is one hour from now, stored as epoch
        // milliseconds in a string. Otherwise it stays null.
        val dueDate = if (isMandatory == 1) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.HOUR_OF_DAY, 1)
            calendar.timeInMillis.toString()
        } else {
            null
        }
        // Owner fields stay null when no contact is returned. Without a phone only the caller id
        // is set. The address is built as internationalNumber@fqdn, and the caller id also fills
        // creatorCallerId.
        val myContact = STWContactApi.getMyContact(context)
        var ownerLocalE164: String? = null
        var ownerCallerId: String? = null
        var ownerAddress: String? = null
        if (myContact != null) {
            val phone = myContact.phone
            if (phone != null) {
                ownerLocalE164 = phone.internationalNumber
                ownerAddress = "$ownerLocalE164@${phone.fqdn}"
            }
            ownerCallerId = myContact.displayName
        }
        val tag = templateJson.optString("tag")
        val ownerUUID = templateReadItem.ownerUUID
        // Last-modified and creation times come from two separate clock reads, so they can differ
        // slightly.
        val timeAsString = System.currentTimeMillis().toString()
        val creationAsString = System.currentTimeMillis().toString()
        // Parameters not listed keep the entity's default values
        val processInstance = ProcessItem(
            uuid = processUUID,
            relatedTemplateUUID = templateUUID,
            label = processLabel,
            ownerUUID = ownerUUID,
            editableProcess = 1,
            ownerAddress = ownerAddress,
            ownerCallerId = ownerCallerId,
            lastModified = timeAsString,
            priority = priority,
            hasPriority = hasPriority,
            mandatoryDueDate = isMandatory,
            dueDate = dueDate,
            ownerLocalE164 = ownerLocalE164,
            creatorCallerId = ownerCallerId,
            creationTimeAsString = creationAsString,
            localCreation = 1,
            read = 1,
            processType = 2,
            status = 7,
            active = 1,
            owned = 1,
            unreadMessages = 0,
            sensitiveContent = 0,
            attachmentsCount = 0,
            commentsCount = 0,
            completedSteps = 0,
            currentStep = 0,
            synced = 0,
            lastAction = "",
            archived = 0,
            deleted = 0,
            totalSteps = totalStep.takeIf { size -> size > 0 },
            displayable = 1,
            tag = tag
        )
        // The id returned by the insert must be positive. Only then is the template folder copied
        // to the new process UUID and the row reloaded with details for mapping.
        val processID = DatabaseProvider.database(context).processDao().insert(processInstance)
        if (processID > 0) {
            ProcessFileStorage.copyTemplateFolder(templateUUID, processUUID)
            val processRecord = DatabaseProvider.database(context).processDao().findWithDetailsByUuid(processUUID)
            // A missing reloaded row and a null mapping result both return code 8, the same code
            // as a failed insert.
            val processAsStw = processRecord?.let { record -> ProcessMapper.map(record, context) }
            if (processAsStw != null) {
                ApiResult.Success(processAsStw)
            } else {
                ApiResult.Error(
                    MyBusinessError(
                        8,
                        "Process creation failed",
                        null
                    )
                )
            }
        } else {
            ApiResult.Error(
                MyBusinessError(
                    8,
                    "Process creation failed",
                    null
                )
            )
        }
    } else {
        ApiResult.Error(
            MyBusinessError(
                8,
                "Process creation failed",
                null
            )
        )
    }
}
