/*
 * Shows or hides the call-forwarded banner on the waiting VoIP screen from a nullable flow value.
 * A non-null value is the forward target, which is formatted into the banner text before the
 * banner is made visible.
 */
package app.callbacks

import android.util.Pair
import android.view.View
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class CallForwardCollector(scope: CoroutineScope, private val activity: WaitingVoipSessionActivity) :
    FlowCollector<String?> {

    override suspend fun emit(value: String?) {
        if (value != null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("WaitingVoipSessionActivity", "CallForwarded"),
                "VOIP",
                "call is being forwarded "
            )
            with(activity.binding.callForwardedText) {
                text = activity.getString(
                    R.string.call_forwarded_to_message,
                    value
                )
                visibility = View.VISIBLE
            }
        } else {
            // A null value hides the banner with GONE, so it takes up no layout space until a
            // later non-null value shows it again.
            with(activity.binding.callForwardedText) {
                visibility = View.GONE
            }
        }
    }
}
