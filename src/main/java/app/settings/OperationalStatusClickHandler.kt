/*
 * Click handler that logs the press and opens OperationalStatusActivity from the fragment's
 * activity. It does nothing if the fragment has no activity.
 */
package app.settings

import android.content.Intent
import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.OperationalStatusActivity
import app.pagetab.OnClickHandler

class OperationalStatusClickHandler(private val fragment: BaseFragment2) :
    OnClickHandler() {
    override fun onDebouncedClick(v: View) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseFragmentKt", "onActivityCreated"),
            "APPLICATION",
            "Operational status button clicked."
        )
        val intent = Intent(fragment.context, OperationalStatusActivity::class.java)
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing OperationalStatusActivity in the task
        // to the front instead of starting a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        fragment.activity?.startActivity(intent)
    }
}
