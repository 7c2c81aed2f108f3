/*
 * Callback for deleting attachments that were never downloaded. Both outcomes clear the view
 * model's loading flag and write a debug log entry tagged with the view model and operation name;
 * the two paths differ only in the logged message.
 */
package app.dispatch3

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import kotlinx.coroutines.flow.update

class DeleteAttachmentsListener(
    @JvmField val owner: MainScreenViewModel,
    @JvmField val context: Context
) : OperationListener<com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError> {
    override fun error(error: com.dormeren.smartms.lib.core.api_ktx.Error) {
        // The flag is cleared before logging on both paths, so a failed deletion does not leave
        // isLoading set to true.
        owner.isLoading.update { false }
        context.getString(2132019243)
        context.getString(2132017761)
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "MainScreenViewModel",
                "deleteAllNotDownloadedAttachment"
            ),
            "APPLICATION",
            "Error to delete Attachment Not Downloaded"
        )
    }

    override fun success() {
        owner.isLoading.update { false }
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "MainScreenViewModel",
                "deleteAllNotDownloadedAttachment"
            ),
            "APPLICATION",
            "Success to delete Attachment Not Downloaded"
        )
    }
}
