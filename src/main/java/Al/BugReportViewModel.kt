package Al

import androidx.lifecycle.ViewModel
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the attachments picked on the bug report screen. The screen collects
 * [attachmentListFlow] and shows each emitted list in its upload grid.
 */
class BugReportViewModel : ViewModel() {

    private val attachments = MutableStateFlow<List<BaseAttachment>>(emptyList())

    val attachmentListFlow: StateFlow<List<BaseAttachment>> = attachments.asStateFlow()

    /** Adds a loaded attachment at the end of the list. */
    fun uploadAttachment(attachment: BaseAttachment) {
        attachments.update { it + attachment }
    }

    /** Drops every attachment whose path is in [paths]. */
    fun removeAttachments(paths: List<String?>) {
        attachments.update { list -> list.filterNot { it.attachmentPath in paths } }
    }
}
