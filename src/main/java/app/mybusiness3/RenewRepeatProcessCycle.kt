/*
 * Asks the process API to renew the repeat cycle of the given process; only its UUID is passed.
 */
package app.mybusiness3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

class RenewRepeatProcessCycle(
    private val context: Context,
    private val process: STWProcess,
) {
    suspend operator fun invoke() {
        STWProcessApi.renewRepeatProcessCycle(context, process.processUUID)
    }
}
