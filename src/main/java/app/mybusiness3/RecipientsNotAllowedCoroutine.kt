/*
 * Looks up the process named in a recipients-not-allowed event and passes it to
 * MyBusinessMainManager.showProcessNotification along with the fixed value 9. If no process
 * matches the UUID, nothing happens.
 */
package app.mybusiness3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessRecipientsNotAllowed
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

suspend fun recipientsNotAllowedCoroutine(context: Context, recipientsNotAllowed: MyBusinessProcessRecipientsNotAllowed) {
        val process: STWProcess? =
            STWProcessApi.getProcessByUUID(context, recipientsNotAllowed.processUUID)
        if (process != null) {
            // This call runs on the caller's dispatcher, because this function does not wrap it in
            // withContext.
            MyBusinessMainManager.showProcessNotification(context, process, 9)
        }
    }
