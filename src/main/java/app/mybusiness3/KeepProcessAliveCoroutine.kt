/*
 * Asks the process API to keep one process alive, by its UUID; the dialog click listener launches
 * this for kind 2.
 */
package app.mybusiness3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

internal suspend fun keepProcessAliveCoroutine(context: Context, localProcess: STWProcess) {
    STWProcessApi.keepProcessAlive(context, localProcess.processUUID)
}
