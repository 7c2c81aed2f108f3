/*
 * Receives the result of a process delete. error logs the failure and toasts the delete text
 * joined to the error text, while onDeleted logs success and toasts a plural message for the
 * count. ProcessDeleteConfirmListener hands this object to the delete call through
 * ProcessListFragment.deleteCallback.
 */
package app.mybusiness2

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback

class ProcessDeleteCallback(private val fragment: ProcessListFragment) : STWProcessDeleteCallback {
    override fun error(error: MyBusinessError) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessListFragmentKt", "deleteProcesses"),
            "MY_BUSINESS_PROCESS", "Fail  Delete Processes"
        )
        // With no activity the fragment is detached, so the method returns after logging and shows
        // nothing.
        val context: Context = fragment.getActivity() ?: return
        val resources = context.resources
        val message =
            resources.getString(R.string.mb_process_delete) + resources.getString(R.string.error_occurred)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDeleted(deletedProcessesCount: Int) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessListFragmentKt", "deleteProcesses"),
            "MY_BUSINESS_PROCESS", "Success Delete Processes"
        )
        // The count serves both as plural quantity and as format argument, so 3 picks the form for
        // 3 and shows 3; without a context only the log entry is written.
        fragment.context?.let { context ->
            Toast.makeText(
                context, context.resources.getQuantityString(
                    R.plurals.mb_processes_deleted,
                    deletedProcessesCount,
                    deletedProcessesCount
                ), Toast.LENGTH_SHORT
            ).show()
        }
    }

}
