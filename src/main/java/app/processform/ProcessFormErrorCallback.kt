/*
 * Reports failure of loading data from a previous process. It logs the error message, dismisses
 * the shared loading dialog and shows a toast for error code 3. It then always calls onFinish with
 * false. Kinds 0 and 1 run identical branches; the kind only mirrors the caller's kind.
 */
package app.processform

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity

/**
 * kind : 0 or 1, both handled the same way
 */
internal class ProcessFormErrorCallback(
    private val activity: ProcessFormActivity,
    private val onFinish: (Boolean) -> Unit,
    private val kind: Int
) : (MyBusinessError) -> Unit {

    override fun invoke(error: MyBusinessError) {

        activity.run {
            when (kind) {
                0 -> {
                    STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormActivity", "onError"), "MY_BUSINESS_PROCESS",
                        "operation failed: ${error.message} ")
                    // Dismissed before any toast, so the spinner never stays up after a failure.
                    ProcessFormActivity.dismissLoadingDialog()
                    when {
                        // Only code 3 reaches the user; every other code is logged and otherwise
                        // silent.
                        error.code == 3 ->
                            Toast.makeText(this, getString(R.string.image_size_too_large), Toast.LENGTH_SHORT)
                                    .show()
                    }
                    // Always false, whatever the code, so the caller treats every error as an
                    // unfinished fill-in.
                    onFinish.invoke(false)
                }

                else -> {
                    STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormActivity", "onError"), "MY_BUSINESS_PROCESS",
                        "operation failed: ${error.message} ")
                    ProcessFormActivity.dismissLoadingDialog()
                    when {
                        error.code == 3 ->
                            Toast.makeText(this, getString(R.string.image_size_too_large), Toast.LENGTH_SHORT)
                                    .show()
                    }
                    onFinish.invoke(false)
                }
            }
        }

    }
}
