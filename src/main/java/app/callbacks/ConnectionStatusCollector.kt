/*
 * Takes connection-state strings from a flow, logs each one, and sends it to the activity's header
 * or view model depending on whether it is "CONNECTING" and whether it differs from the view
 * model's stored state.
 */
package app.callbacks

import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.MainActivity
import kotlinx.coroutines.flow.FlowCollector

class ConnectionStatusCollector(
    private val activity: MainActivity
) : FlowCollector<String> {
    override suspend fun emit(it: String) {
        STWLoggerHelper.LOGGER.i(Pair.create("MainActivity", "initObservers"),
            "APPLICATION",
            "connectionStatusEvent =$it")
        STWLoggerHelper.LOGGER.i(Pair.create("MainActivity", "handleConnectionStatusVisibility"),
            "NETWORK",
            "connectionState = $it")
        // CONNECTING goes straight to the header, so the view model's stored connectionState is
        // neither compared nor changed for it.
        if (it == "CONNECTING") {
            activity.connectionStateHeader?.handleConnectionStatusChange(it)
        } else {
            // A state equal to the stored one only hides the header. A new state goes to the view
            // model with a MainUiUpdater of type 2, whose else branch casts the value to String
            // and passes it to the header.
            if (it != activity.viewModel.connectionState)
                activity.viewModel.handleConnectionStateChanged(it,
                    MainUiUpdater(activity, 2))
            else
                activity.connectionStateHeader?.visibility = View.GONE
        }
    }

}
