/*
 * Logs the size of each attachment list the flow emits and hands the whole list to the bug report
 * activity's upload adapter, which replaces its current attachments with it.
 */
package app.callbacks

import android.net.Uri
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.BugReportActivity
import kotlinx.coroutines.flow.FlowCollector

class AttachmentsReplaceCollector(private val activity: BugReportActivity) : FlowCollector<List<Uri>> {
    override suspend fun emit(value: List<Uri>) {
        STWLoggerHelper.LOGGER.w(
            Pair.create("BugReportActivity", "observeEvent"), "APPLICATION",
            "attachments size = ${value.size}"
        )
        activity.uploadFileAdapter.replaceAttachments(value)
    }
}
