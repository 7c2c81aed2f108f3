/*
 * Passes the UUID to the process API, which syncs that process's last repeat.
 */
package app.mybusiness3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

class SyncLastRepeatProcess(
    private val context: Context,
    private val processUUID: String,
) {
    suspend operator fun invoke() {
        STWProcessApi.syncLastRepeatProcess(context, processUUID)
    }
}
