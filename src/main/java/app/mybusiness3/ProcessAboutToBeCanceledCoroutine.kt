/*
 * Resolves the process named in an about-to-be-canceled event and runs onProcessEventCoroutine for
 * it on the main dispatcher. An unknown UUID ends the call with no log and no notification.
 */
package app.mybusiness3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessAboutToBeCanceled
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun processAboutToBeCanceledCoroutine(context: Context, processAboutToBeCanceled: MyBusinessProcessAboutToBeCanceled) {

            val process: STWProcess? = STWProcessApi.getProcessByUUID(context, processAboutToBeCanceled.processUUID)

            if (process != null) {
                // The lookup above stays on the caller's dispatcher. Only the event handling is
                // moved to Main.
                withContext(Dispatchers.Main) {
                    onProcessEventCoroutine(context, process)
                    }
                }
    }
