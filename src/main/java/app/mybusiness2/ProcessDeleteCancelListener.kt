/*
 * Handles the cancel button of the delete-process dialog by only logging: an error entry when the
 * fragment is not attached to its activity, otherwise an info entry that cancel was pressed.
 * Nothing is deleted or changed.
 */
package app.mybusiness2

import android.content.DialogInterface
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class ProcessDeleteCancelListener(private val fragment: ProcessListFragment) :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("ProcessListFragmentKt", "deleteProcesses"),
                "MY_BUSINESS_PROCESS", "fragment not yet attached to the activity"
            )
            return
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessListFragmentKt", "deleteProcesses"),
            "MY_BUSINESS_PROCESS", "Delete Processes : cancel button is pressed"
        )
    }

}
