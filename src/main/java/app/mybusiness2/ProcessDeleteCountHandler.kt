/*
 * Shows the toast for a successful process delete on ProcessTabListFragment, with variant choosing
 * how the count is read.
 */
package app.mybusiness2

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class ProcessDeleteCountHandler(
    private val fragment: ProcessTabListFragment,
    private val variant: Int
) : (Int) -> Unit {

    override fun invoke(deletedProcessesCount: Int) {
        // Variant 0 ignores the passed count and uses 1 as both plural quantity and format value,
        // so invoke(5) still reports one process. Any other variant logs success and uses the
        // count, so 5 gives the form for 5.
        when (variant) {
            // a single process was deleted
            0 -> {
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.resources.getQuantityString(
                        R.plurals.mb_processes_deleted,
                        1,
                        1
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ProcessTabListFragment", "deleteProcesses"),
                    "MY_BUSINESS_PROCESS", "Success Delete Processes"
                )
                // requireContext throws when the fragment is detached, so this branch needs an
                // attached fragment.
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.resources.getQuantityString(
                        R.plurals.mb_processes_deleted,
                        deletedProcessesCount,
                        deletedProcessesCount
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
