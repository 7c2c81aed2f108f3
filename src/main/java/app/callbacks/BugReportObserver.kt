/*
 * Collects the view model's attachments flow into an AttachmentsReplaceCollector, so each emitted
 * list replaces the attachments shown on the bug report screen.
 */
package app.callbacks

import com.dormeren.smartms.ui.activity.BugReportActivity

class BugReportObserver(private val activity: BugReportActivity) {
    suspend operator fun invoke() {
        activity.viewModel.value.attachmentsManager.attachments.collect(
            AttachmentsReplaceCollector(activity)
        )
    }
}
