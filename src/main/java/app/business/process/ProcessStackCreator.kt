/*
 * Builds a fresh ProcessStackImpl from the context, process and callback and logs each creation;
 * it does no suspending work itself.
 */
package app.business.process

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger

class ProcessStackCreator(
    private val context: Context,
    private val process: STWProcess,
    private val callback: (ProcessStackImpl) -> Boolean,
) {
    suspend operator fun invoke(): ProcessStackImpl {
        Logger.i(
            Pair.create("ProcessStackImpl", "ProcessStackImpl"),
            "MY_BUSINESS_PROCESS",
            "create new ProcessStack",
        )
        // The callback is handed to the stack unchanged, and nothing is cached between calls.
        return ProcessStackImpl(context, process, callback)
    }
}
