/*
 * One listener class serves two buttons of the detail activity, picked by action. Action 0 logs
 * and finishes the activity. Any other value, such as 1 or -1, logs and sends OnCallButtonClicked
 * with the activity's current contact to its viewModel. That contact is read at click time, not
 * when the listener is built.
 */
package app.callhistory.ui

import android.util.Pair
import android.view.View
import app.contact.actions.ContactCallViewModel
import app.contact.actions.OnCallButtonClicked
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.simplifiedTelephony.history.ui.CallHistoryDetailsActivity

internal class HistoryClickListener(
    private val activity: CallHistoryDetailsActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair("ContactDetailsActivity", "setupEvent"),
                    "DEFAULT_CALLING_APP", "Back button action bar is pressed"
                )
                activity.finish()
            }
            else -> {
                STWLoggerHelper.LOGGER.d(
                    Pair("ContactDetailsActivity", "setupEvent"),
                    "DEFAULT_CALLING_APP", "call button clicked"
                )
                activity.viewModel
                    .onAction(OnCallButtonClicked(activity.contact))
            }
        }
    }
}
