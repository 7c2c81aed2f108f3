/*
 * Shows the feedback for a process delete on ProcessTabListFragment, picked by variant. Variant 0
 * toasts the delete text joined directly to the error text, variant 1 logs the failure first and
 * shows the same toast, and any other value hides the keyboard and shows a long toast.
 */
package app.mybusiness2

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import app.util.CommonUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class ProcessDeleteActionHandler(
    private val fragment: ProcessTabListFragment,
    private val variant: Int
) : () -> Unit {

    override fun invoke() {
        // Each branch calls requireContext or requireActivity, which throw IllegalStateException
        // when the fragment is detached, so invoke needs an attached fragment.
        when (variant) {
            0 -> {
                val resources = fragment.resources
                val message =
                    resources.getString(R.string.mb_process_delete) + resources.getString(R.string.error_occurred)
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
            }
            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ProcessTabListFragment", "deleteProcesses"),
                    "MY_BUSINESS_PROCESS", "Fail  Delete Processes"
                )
                val resources = fragment.resources
                val message =
                    resources.getString(R.string.mb_process_delete) + resources.getString(R.string.error_occurred)
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
            }
            else -> {
                CommonUtil.hideKeyboard(fragment.requireActivity())
                fragment.activity?.let { CommonUtil.hideKeyboard(it) }
                Toast.makeText(fragment.activity, 2132018346, Toast.LENGTH_LONG).show()
            }
        }
    }
}
