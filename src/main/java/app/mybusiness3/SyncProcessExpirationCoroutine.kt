/*
 * Sends an expiration read request for one process, by UUID, to the process API; the click
 * listener's fallback branch launches it.
 */
package app.mybusiness3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

internal suspend fun syncProcessExpirationCoroutine(context: Context, localProcess: STWProcess) {
    STWProcessApi.syncProcessExpirationReadRequest(context, localProcess.processUUID)
}
