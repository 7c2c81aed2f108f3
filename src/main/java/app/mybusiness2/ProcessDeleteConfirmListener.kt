/*
 * Handles the confirm button of the delete-process dialog for one process. It deletes through
 * STWProcessApi and passes the fragment's deleteCallback, so the outcome reaches
 * ProcessDeleteCallback.
 */
package app.mybusiness2

import android.content.DialogInterface
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

class ProcessDeleteConfirmListener(
    private val fragment: ProcessListFragment,
    private val process: STWProcess?
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // This check comes first because requireContext below throws IllegalStateException on a
        // detached fragment; a detached fragment gets an error log and no delete.
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("ProcessListFragmentKt", "deleteProcesses"),
                "MY_BUSINESS_PROCESS", "fragment not yet attached to the activity"
            )
            return
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessListFragmentKt", "deleteProcesses"),
            "MY_BUSINESS_PROCESS", "Delete process : confirm button is pressed"
        )
        // A null process skips the API call and writes a warning; otherwise the process is wrapped
        // in a one-element list.
        process?.let {
            STWProcessApi.deleteProcess(
                fragment.requireContext(),
                arrayListOf(it),
                fragment.deleteCallback
            )
        } ?: STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessListViewModel", "deleteProcess"),
            "MY_BUSINESS_PROCESS", "process is empty"
        )
    }

}
