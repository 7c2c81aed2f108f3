/*
 * Rebuilds a past version of a process as a ProcessHistoryVersion carrying a filled ProcessForm.
 * load runs a fixed chain of lookups: the process, the version bound, the process template, the
 * version's data and the version's metadata. The first one that fails is logged and ends the call
 * with an ApiResult.Error. Only when every lookup succeeds is the form attached to the history
 * entry and returned as ApiResult.Success.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessHistoryVersion
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONObject

// Loads a given history version of a process together with its form.
class ProcessHistoryLoader(
    private val context: Context,
    private val version: Int,
    private val processUUID: String,
) {
    /** Returns the historical version on success, or an ApiResult.Error. */
    fun load(): ApiResult<ProcessHistoryVersion> {
        val proc = ProcessManager.getProcess(context, processUUID)
        if (proc == null) {
            Logger.e(
                Pair.create("ProcessManager", "loadHistoryByVersion"),
                "MY_BUSINESS_PROCESS",
                "The given process does not exist in the DB!"
            )
            // A missing process yields error code 9.
            return ApiResult.Error(MyBusinessError(9, "The given process does not exist in the DB"))
        }

        // Equal versions pass, so with currentVersion 4 version 4 loads and version 5 is rejected
        // with code 1.
        if (version > proc.currentVersion) {
            Logger.e(
                Pair.create("ProcessManager", "loadHistoryByVersion"),
                "MY_BUSINESS_PROCESS",
                "The version is greater than the current process version"
            )
            return ApiResult.Error(MyBusinessError(1, "The version must not exceed the current version of the process"))
        }

        val processTemplate: JSONObject? = ProcessManager.getProcessTemplateJson(context, processUUID)
        if (processTemplate != null) {
            Logger.d(
                Pair.create("ProcessManager", "loadHistoryByVersion"),
                "MY_BUSINESS_PROCESS",
                "load process form"
            )
            // The form is created from the template in display mode 2 before any version data is
            // read.
            val processForm = ProcessForm(proc, processTemplate, 2, proc.templateUUID)

            val progressData: JSONObject? = ProcessManager.getProcessDataJsonByVersion(version, processUUID)
            if (progressData != null) {
                // changeDisplayMode receives the requested version and runs before fillData, which
                // then loads that version's data into the form.
                processForm.changeDisplayMode(2, version)
                processForm.fillData(progressData)
            } else {
                Logger.w(
                    Pair.create("ProcessManager", "loadHistoryByVersion"),
                    "MY_BUSINESS_PROCESS",
                    "The process data is not available"
                )
                // Missing data, missing metadata and a missing template all share error code 7 and
                // differ only in their messages.
                return ApiResult.Error(MyBusinessError(7, "Cannot retrieve process data for the requested version"))
            }

            val historyVersion: ProcessHistoryVersion? = ProcessManager.getProcessHistoryVersion(context, version, processUUID)
            return if (historyVersion != null) {
                // The metadata object gets the form assigned in place before being wrapped in
                // Success.
                historyVersion.processForm = processForm
                ApiResult.Success(historyVersion)
            } else {
                Logger.w(
                    Pair.create("ProcessManager", "loadHistoryByVersion"),
                    "MY_BUSINESS_PROCESS",
                    "The process metadata is not available"
                )
                ApiResult.Error(MyBusinessError(7, "Cannot retrieve process history"))
            }
        } else {
            Logger.w(
                Pair.create("ProcessManager", "loadHistoryByVersion"),
                "MY_BUSINESS_PROCESS",
                "The process template is not available"
            )
            return ApiResult.Error(MyBusinessError(7, "Cannot retrieve process template for the requested process"))
        }
    }
}
