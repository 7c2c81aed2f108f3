/*
 * Looks a process up by UUID and, if it is found, shows it on the main dispatcher; an unknown UUID
 * does nothing.
 */
package app.mybusiness3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadProcessCoroutine(context: Context, uuid: String) {
    STWProcessApi.getProcessByUUID(context, uuid)?.let { localProcess ->
        withContext(Dispatchers.Main) {
            showProcessCoroutine(context, localProcess)
        }
    }
}
