/*
 * Serves as the callback for a read-notification operation: an error is only logged as a warning,
 * while success logs an info message and makes the view model reload its processes.
 */
package app.process3

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

class ProcessTabReadListener(
    private val viewModel: ProcessListViewModel2,
    private val context: Context,
) : OperationListener<MyBusinessError> {
    override fun error(error: Error) {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessTabListViewModel", "onError"),
            "MY_BUSINESS",
            "resultCallBack for read notification : $error"
        )
    }

    override fun success() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessTabListViewModel", "onSuccess"),
            "MY_BUSINESS",
            "OperationCallBack for read notification"
        )
        // The processes are reloaded only on success, using the context that was captured when the
        // listener was constructed.
        viewModel.loadProcesses(context)
    }

}
