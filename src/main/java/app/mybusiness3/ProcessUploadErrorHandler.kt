/*
 * Loads the process named by a failed upload, doing nothing if it is not found, and shows an error
 * notification with the process's UUID, its label and the failed action.
 */
package app.mybusiness3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessUploadError
import notification.ProcessErrorNotification

class ProcessUploadErrorHandler(
    private val context: Context,
    private val error: MyBusinessProcessUploadError,
) {
    suspend operator fun invoke() {

        val process = STWProcessApi.getProcessByUUID(context, error.processUUID) ?: return
        with(process) {
            // A process without a label gets a notification without a title.
            ProcessErrorNotification(processUUID, label, error.action).showNotification(context)
        }
    }
}
