/*
 * Reports success of loading data from a previous process: it logs, dismisses the shared loading
 * dialog and calls onFinish with true. Kinds 0 and 1 run identical branches.
 */
package app.processform

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity

/**
 * kind : 0 or 1, both handled the same way
 */
internal class ProcessFormSuccessCallback(
    private val activity: ProcessFormActivity,
    private val onFinish: (Boolean) -> Unit,
    private val kind: Int
) : () -> Unit {

    override fun invoke() {
        activity.run {
            when (kind) {
                0 -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onSuccess"), "MY_BUSINESS_PROCESS",
                        "Previous process data loaded")
                    // The loading dialog is dismissed before onFinish runs, so whatever the caller
                    // does next starts without the spinner.
                    ProcessFormActivity.dismissLoadingDialog()
                    onFinish.invoke(true)
                }
                else -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onSuccess"), "MY_BUSINESS_PROCESS",
                        "Previous process data loaded")
                    ProcessFormActivity.dismissLoadingDialog()
                    onFinish.invoke(true)
                }
            }
        }
    }
}
