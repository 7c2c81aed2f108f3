/*
 * Creates a new process record from a locally stored template and returns it as an ApiResult. The
 * template must have a row in the template table, and its JSON must be readable from storage. When
 * that JSON is missing or empty, the template is marked for download again and a retry is
 * requested before the call fails. Values parsed from the template JSON (priority, auto-routing,
 * mandatory due date, tag) are combined with the user's own contact into a ProcessEntity. That
 * entity is inserted and then read back through ProcessRepository as the returned STWProcess.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.data.entity.ProcessEntity
import app.data.entity.ProcessTemplateEntity
import app.flow.ProcessRepository
import app.process.ProcessCreationHandler
import app.util6.readTemplateData
import app.template.download.TaskExecutor
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import java.util.Calendar
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * Create a process using a template Uuid
 */
internal suspend fun createProcess(
    context: Context,
    templateUuid: String
): ApiResult<STWProcess> {
    // Stays null unless the insert succeeds and the repository returns the new process; a null
    // here at the end becomes error 8.
    var processItem: STWProcess? = null
    val templateDao = DatabaseProvider.DatabaseHolder.getInstance(context).templateDao()
    val templateApiHolder = templateDao.getTemplateByUuid(templateUuid)
    val templateItem: ProcessTemplateEntity? = templateApiHolder?.templateEntity

    // A missing row, or a row without a template entity, fails with code 1 before any template
    // file is read.
    if (templateItem == null) {
        val error = MyBusinessError(
            1,
            "Process not found!",
            null
        )
        Logger.w(Pair.create("ProcessManager", "createNewProcess"), "MY_BUSINESS_PROCESS", "templateItem is null")
        return ApiResult.Error(error)
    }

    val templateJsonString: String? = templateUuid.readTemplateData()
    // Null and empty JSON both take the final else branch, which resets the template's download
    // state instead of attempting a parse.
    if (templateJsonString != null && templateJsonString.isNotEmpty()) {

        // Retrieve template JSONObject
        val templateJsonObjectFile: JSONObject
        try {
            templateJsonObjectFile = JSONObject(templateJsonString)
        } catch (e: JSONException) {
            val error = MyBusinessError(
                6,
                "Cannot load template",
                null
            )
            Logger.w(Pair.create("ProcessManager", "createNewProcess"), "MY_BUSINESS_PROCESS", "An error occurred when trying to load template Json")
            // Malformed JSON returns code 6, the same code as a missing file, but leaves the
            // template's downloaded version untouched.
            return ApiResult.Error(error)
        }
        // Retrieve process information
        val processCover: String? = templateItem.label
        // Reload the template to get the current entity
        val template = DatabaseProvider.DatabaseHolder.getInstance(context).templateDao().getTemplateByUuid(templateUuid)?.templateEntity
        // The label above comes from the first lookup, while the icon comes from this second read.
        // If this read finds no entity, nothing is inserted and the function falls through to
        // error 8.
        if (template != null) {
            val processIcon: String? = template.icon

            val processDueDate: String?

            // Generate the process uuid
            val processUuid = UUID.randomUUID().toString()

            // Retrieve config infos
            var priority = 2 // Default priority unless the template enforces one
            /*check if priority is enforced */
            var priorityToEnforce = 0
            if (templateJsonObjectFile.has("enforcedPriority")) {
                val enforcedPriority = templateJsonObjectFile.optString("enforcedPriority")
                // optString gives the text "null" for a JSON null, so that text is skipped like an
                // absent key. For example, "4" gives priority 4 and priorityUsed 1; "abc" is
                // logged and leaves 2; "0" or "-3" also leave 2 with priorityUsed 0.
                if (enforcedPriority != null && !enforcedPriority.equals("null", ignoreCase = true)) {
                    try {

                        priorityToEnforce = Integer.parseInt(enforcedPriority)

                    } catch (e: NumberFormatException) {
                        Logger.e(Pair.create("TemplateManager", "processAttachmentDownloaded"), "MY_BUSINESS|TEMPLATE", "Error while parsing priority from template!", e)
                        priorityToEnforce = 0
                    }

                }
            }
            if (priorityToEnforce > 0) {
                priority = priorityToEnforce
            }
            val isPriorityForced = if (priorityToEnforce > 0) 1 else 0

            val autoRoutingElementsCount: Int
            /* check if template has at least one auto routing widget */
            val autoRouting = templateJsonObjectFile.optJSONObject("autoRouting")
            // The count starts at 1 for the template-level autoRouting object and adds one for
            // each block that carries its own autoRouting object. Enabled with blocks a, b and c,
            // where a and c have autoRouting, gives 3. Enabled with no blocks gives 1, and
            // disabled or absent gives 0.
            if (autoRouting != null && autoRouting.optBoolean("enabled", false)) {
                val template_blocks = templateJsonObjectFile.optJSONArray("blocks")
                if (template_blocks != null && template_blocks.length() > 0) {
                    var numberOfAutoRouting = 1
                    val len = template_blocks.length()
                    for (i in 0 until len) {
                        val block = template_blocks.optJSONObject(i)
                        if (block != null && block.optJSONObject("autoRouting") != null) {
                            numberOfAutoRouting++
                        }
                    }
                    autoRoutingElementsCount = numberOfAutoRouting
                } else {
                    /* auto routing enabled without blocks counts as one element */
                    autoRoutingElementsCount = 1
                }
            } else {
                autoRoutingElementsCount = 0
            }
            /* Mandatory dueDate defaults to false */
            val hasMandatoryDueDate = templateJsonObjectFile.optBoolean("mandatoryDueDate", false)
            // The due date is stored as epoch milliseconds in a string, one hour after the current
            // device time; 1000 ms now gives "3601000".
            if (hasMandatoryDueDate) {
                // By default add 1 hour to current time
                val defaultDueDate = Calendar.getInstance()
                defaultDueDate.add(Calendar.HOUR_OF_DAY, 1)
                processDueDate = defaultDueDate.getTimeInMillis().toString()
            } else {
                processDueDate = null
            }
            //Retrieve myContact infos
            var parentUuid: String? = null
            var parentPhoneNumber: String? = null
            var parentName: String? = null
            val myContact = STWContactApi.getMyContact(context)
            // Without a contact, the initiator, the sender and both names stay null. With a
            // contact but no phone, only the names are set. Otherwise the initiator is the
            // international number joined to the fqdn with '@'.
            if (myContact != null) {
                val myPhone = myContact.phone
                if (myPhone != null) {
                    /* Phone must not be unknown (i.e. != null) */
                    parentPhoneNumber = myPhone.internationalNumber
                    val myFqdn = myPhone.fqdn
                    parentUuid = "$parentPhoneNumber@$myFqdn"
                }
                parentName = myContact.displayName
            }
            // Retrieve tag
            val tag = templateJsonObjectFile.optString("tag")
            // Creation and last-update times come from two separate clock reads, so they can
            // differ by a millisecond.
            val processCreatedDate = System.currentTimeMillis().toString()
            val processLastUpdate = System.currentTimeMillis().toString()

            // The badge starts at the auto-routing element count, or null when there are none.
            val unreadedUpdates: Int? = if (autoRoutingElementsCount > 0) autoRoutingElementsCount else null
            val processItemParamsDatabase = ProcessEntity(
                processUuid = processUuid,
                refTemplateUuid = templateUuid,
                label = processCover,
                icon = processIcon,
                initiator = parentUuid,
                initiatorName = parentName,
                creationDate = processCreatedDate,
                priority = priority,
                priorityUsed = isPriorityForced,
                due = if (hasMandatoryDueDate) 1 else 0,
                dueDate = processDueDate,
                sender = parentPhoneNumber,
                senderName = parentName,
                lastUpdateDate = processLastUpdate,
                badgeNumber = unreadedUpdates,
                tag = tag
            )
            // Only a result above zero counts as a stored row. Creation handlers are then notified
            // with both uuids, and the process is reloaded through the repository.
            if (DatabaseProvider.DatabaseHolder.getInstance(context).processDao()
                    .insert(processItemParamsDatabase) > 0
            ) {
                ProcessCreationHandler.onProcessCreated(templateUuid, processUuid)
                processItem = ProcessRepository.getProcess(context, processUuid)
            }
        }

        if (processItem != null) {
            return ApiResult.Success(processItem)
        } else {
            val error = MyBusinessError(
                8,
                "Process creation failed",
                null
            )
            return ApiResult.Error(error)
        }
    } else {
        Logger.w(Pair.create("ProcessManager", "createNewProcess"), "MY_BUSINESS", "could not retrieve template json from file")
        // Setting downloadedVersion to 0 and saving it marks the template as not downloaded before
        // TaskExecutor is asked to retry template downloads; the caller still gets code 6.
        templateItem.downloadedVersion = 0
        DatabaseProvider.DatabaseHolder.getInstance(context).templateDao().updateTemplate(templateItem)
        TaskExecutor.getInstance().retryDownloadTemplates(context)
        val error = MyBusinessError(
            6,
            "Template is not downloaded yet",
            null
        )
        return ApiResult.Error(error)
    }
}
