/*
 * Copies a stored process into a new one and returns the copy as an STWProcess. The flow reads the
 * original row, reads and parses its template JSON from file, and inserts a new row built from the
 * original and the current user's contact. It then copies the process folder, and rebuilds and
 * saves the field values for the copy from the original's process JSON and the template JSON. A
 * failure at any step returns ApiResult.Error with MyBusinessError code 1 or 8. Database and file
 * calls run on the caller's thread, because nothing here switches dispatcher.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import app.data.entity.ProcessEntity
import process.ProcessTemplateFiles
import app.mybusiness.MyBusinessManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMapper
import app.util.StringUtils
import database.DatabaseProvider

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger

import org.json.JSONException
import org.json.JSONObject

/**
 * Returns Success only when the original row, its template file, its template row, the insert, the
 * read-back and the value build all succeed.
 */
fun duplicateProcessAction(
    context: Context,
    originalProcessUUID: String
): ApiResult<STWProcess> {
    val oldProcess =
        DatabaseProvider.getInstance(context).processDao().getProcess(originalProcessUUID)
    // A missing original stops the work before any file is read, and gives error code 1.
    if (oldProcess == null) {
        val message = "old Process is null"
        Logger.w(
                Pair.create("ProcessManager", "duplicateProcess"),
                "MY_BUSINESS_PROCESS",
            message
        )
        return ApiResult.Error(
            MyBusinessError(
                    1, "Process duplication failed : old process not found!", null
            )
        )
    }

    // An empty UUID skips the file read and yields null, which the next check turns into error 8.
    val processTemplateData =
        if (StringUtils.isEmpty(originalProcessUUID)) {
            Logger.w(
                    Pair.create("MBWorkspaceImpl", "getProcessTemplateData"),
                    "MY_BUSINESS",
                "processUUID is null!"
            )
            null
        } else {
            ProcessTemplateFiles.readTemplateJson(originalProcessUUID)
        }

    // isNullOrEmpty covers both the null from the empty-UUID branch and a template file that reads
    // back empty.
    if (processTemplateData.isNullOrEmpty()) {
        Logger.w(
                Pair.create("ProcessManager", "duplicateProcess"),
                "MY_BUSINESS_PROCESS",
            "could not retrieve template json from file"
        )
        return ApiResult.Error(
                MyBusinessError(8, "Could not retrieve template json from file", null)
        )
    }

    // The catch branch returns from the whole function, so jsonObject is never null after this
    // expression.
    val jsonObject = try {
        JSONObject(processTemplateData)
    } catch (e: JSONException) {
        Logger.w(
                Pair.create("ProcessManager", "duplicateProcess"),
                "MY_BUSINESS_PROCESS",
            "could not read template json"
        )
        return ApiResult.Error(
                MyBusinessError(8, "Could not retrieve template json from file", null)
        )
    }

    // This stays null unless every step inside the block below succeeds, so all inner failures
    // collapse into the single error check after the block.
    var createdProcess: STWProcess? = null

    // The labeled run lets return@createProcessFromOriginal leave only this block and fall through
    // to the null check, not return from the function.
    run createProcessFromOriginal@{
        if (originalProcessUUID.isEmpty()) {
            Logger.w(
                    Pair.create(
                        "MyBusinessManagerKt",
                        "duplicateProcess"
                    ), "MY_BUSINESS|TEMPLATE", "oldProcessUUID is empty!"
            )

            return@createProcessFromOriginal
        }

        // The original is read again here rather than reusing oldProcess, and this second read
        // supplies the fields copied into the new row.
        val oldProcessRes =
            DatabaseProvider.getInstance(context)
                .processDao()
                .getProcess(originalProcessUUID)

        if (oldProcessRes == null) {
            Logger.w(
                    Pair.create(
                        "MyBusinessManagerKt",
                        "duplicateProcess"
                    ), "MY_BUSINESS|TEMPLATE", "old Process is null!"
            )

            return@createProcessFromOriginal
        }
        // A template row must exist for the original's templateUUID, even though its contents are
        // not used after this check.
        val processTemplate = DatabaseProvider.getInstance(context).processTemplateDao()
            .getTemplate(oldProcessRes.templateUUID)
        if (processTemplate == null) {
            Logger.w(
                    Pair.create(
                        "MyBusinessManagerKt",
                        "duplicateProcess"
                    ), "MY_BUSINESS|TEMPLATE", "processTemplate is null from DB for templateUUID : " + oldProcessRes.templateUUID
            )

            return@createProcessFromOriginal
        }
        val newProcessUUID = java.util.UUID.randomUUID().toString()
        Logger.d(
                Pair.create(
                    "MyBusinessManagerKt",
                    "duplicateProcess"
                ), "MY_BUSINESS|TEMPLATE",
            "create process from template [templateUUID:${oldProcessRes.templateUUID}] => [processUUID:$newProcessUUID]"
        )

        // Without a contact all three fields stay null, and without a phone contactName and
        // contactPhone stay null. With a phone, contactName joins the international number and the
        // fqdn around '@'.
        val myContact =
            STWContactApi.getMyContact(context)
        var contactName: String? = null
        var contactPhone: String? = null
        var contactDisplayName: String? = null
        if (myContact != null) {
            contactName = myContact.phone?.let { "${it.internationalNumber}@${it.fqdn}" }
            contactPhone = myContact.phone?.internationalNumber
            contactDisplayName = myContact.displayName
        }

        // create empty process for old process copy
        val process = ProcessEntity(
            newProcessUUID,
            oldProcessRes.templateUUID,
            oldProcessRes.label + " (1)",
            oldProcessRes.description,
            1,
            contactName,
            contactDisplayName,
            null,
            "" + System.currentTimeMillis(),
            oldProcessRes.templateType,
            oldProcessRes.templateVersion,
            0,
            null,
            oldProcessRes.priority,
            oldProcessRes.category,
            0,
            0,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            contactPhone,
            contactDisplayName,
            "" + System.currentTimeMillis(),
            0,
            null,
            null,
            null,
            1,
            1,
            2,
            7,
            1,
            1,
            null,
            0,
            null,
            null,
            null,
            0,
            0,
            0,
            0,
            0,
            0,
            "",
            0,
            null,
            0,
            0,
            null,
            null,
            0,
            null,
            null,
            0,
            null,
            null,
            0,
            1,
            oldProcessRes.workspaceUUID
        )

        // The inserted row keeps the original's template, description, priority, category and
        // workspace, adds " (1)" to the label, and stamps the current millis as strings.
        val duplicatedProcess =
            DatabaseProvider.getInstance(context)
                .processDao()
                .insertProcess(process)

        // A result of -1L is treated as a failed insert, which leaves createdProcess null. The
        // folder is copied only after the row exists, and uses the original's storageMode.
        if (duplicatedProcess != -1L) {
            // when entry in db for process table ok then create json process folder
            ProcessTemplateFiles.copyProcessFolder(
                    oldProcessRes.processUUID, newProcessUUID, oldProcessRes.storageMode
            )

            val duplicatedProcessEntity =
                DatabaseProvider.getInstance(context)
                    .processDao()
                    .getProcessWithDetails(newProcessUUID)
            // If the read-back is null, the new row and folder remain, but the function still
            // reports an error.
            if (duplicatedProcessEntity != null) {
                createdProcess = ProcessMapper.toSTWProcess(duplicatedProcessEntity, context)
            }
        }
    }

    // This uses code 1 and repeats the template-file message for every failure inside the block.
    if (createdProcess == null) {
        Logger.w(
                Pair.create("ProcessManager", "duplicateProcess"),
                "MY_BUSINESS",
            "Error while creating process from original process"
        )

        return ApiResult.Error(
                MyBusinessError(1, "Could not retrieve template json from file", null)
        )
    }

    // The original's process JSON is read with the original's storageMode. The values built from
    // it and the parsed template are keyed to the copy's UUID.
    val processJSONData =
        ProcessTemplateFiles.getProcessJsonData(originalProcessUUID, oldProcess.storageMode)
    val values = MyBusinessManager.getInstance()
        .buildProcessValues(context, createdProcess.processUUID, processJSONData, jsonObject)

    // Values are saved only when built. A null still leaves the copied row and folder in place
    // before error 8 is returned.
    values?.let { MyBusinessManager.getInstance().saveProcessValues(context, createdProcess.processUUID, createdProcess.label, it) }

    if (values == null) {
        Logger.w(
                Pair.create("ProcessManager", "duplicateProcess"),
                "MY_BUSINESS_PROCESS",
            "values is null"
        )

        return ApiResult.Error(
                MyBusinessError(8, "Could not duplicate process due to null values", null)
        )
    }

    // The returned object was mapped before the values were saved.
    return ApiResult.Success(createdProcess)
}
