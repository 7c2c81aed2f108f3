package app.dispatch3

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import kotlinx.coroutines.flow.update

/**
 * OK of the main screen's quota-exceeded dialog: the quota notification is cancelled, the purge
 * request sent and the pending attachments cleared, with the view model loading until the clear
 * reports back. (Kind 0 of DialogClickListener.)
 */
class QuotaExceededOkListener(
    @JvmField val viewModel: MainScreenViewModel,
    @JvmField val context: Context
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val logger = STWLoggerHelper.LOGGER
        logger.i(
            Pair.create("MainScreenViewModel", "showDialogQuotaExceeded"),
            "APPLICATION",
            "OK button is pressed"
        )

        (MainApplication.context.getSystemService("notification") as NotificationManager)
            .cancel("QUOTA_EXCEEDED", 4)
        logger.d(
            Pair.create("QuotaExceededNotification", "clear"),
            "NOTIFICATION",
            "Cancel Quota Exceed Notification"
        )
        // The purge request is sent before the pending attachments are cleared.
        STWAttachmentApi.sendPurgeAttachmentRequest(context, null)
        // Loading is switched on before the clear starts, so the delete listener is the one
        // expected to switch it off again when the clear reports back.
        viewModel.isLoading.update { true }
        STWAttachmentApi.clearPendingAttachment(
            context,
            DeleteAttachmentsListener(viewModel, context)
        )
    }
}
