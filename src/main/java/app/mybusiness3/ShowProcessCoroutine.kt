/*
 * Hands a process to the manager for display; loadProcessCoroutine calls it on the main
 * dispatcher.
 */
package app.mybusiness3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

internal suspend fun showProcessCoroutine(context: Context, localProcess: STWProcess) {
    MyBusinessMainManager.showProcess(context, localProcess)
}
