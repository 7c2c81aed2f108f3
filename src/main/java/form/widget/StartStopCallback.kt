/*
 * Runs one step of a StartStopWidget's start/stop flow, and kind selects the step. Kinds 0 and 1
 * stop or start the StartStopItem. Each passes a StartStopFunction, a follow-up StartStopCallback
 * and a CallbackDispatcher, then clears the activity's current focus. The follow-up kinds 2 and 3
 * log that the request was sent and report to MyRulesManager that the process started or stopped.
 */
package form.widget

import android.util.Pair
import app.call.dispatch.CallbackDispatcher
import com.dormeren.smartms.lib.core.api.environment.location.ILocationScan
import com.dormeren.smartms.lib.core.api.environment.location.Locator
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem
import com.dormeren.smartms.myrules.MyRulesManager

class StartStopCallback(private val owner: StartStopWidget,
                        private val kind: Int) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                val startStopItem = owner.item as StartStopItem
                val function = StartStopFunction(owner, 2) as (ILocationScan) -> Locator<*, *>
                // The follow-up is kind 3, which reaches the else branch and reports the stop.
                startStopItem.stop(owner.context, function,
                        StartStopCallback(owner, 3),
                        CallbackDispatcher(14) as (Any) -> Unit)
                owner.activity?.currentFocus?.clearFocus()
            }
            1 -> {
                (owner.item as StartStopItem).start(owner.context,
                        StartStopFunction(owner, 1) as (ILocationScan) -> Locator<*, *>,
                        StartStopCallback(owner, 2),
                        CallbackDispatcher(13) as (Any) -> Unit)
                owner.activity?.currentFocus?.clearFocus()
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("StartStopWidget", "sendNotificationToExternalSystem"),
                        "MY_BUSINESSWIDGET", "Request successfully sent")
                // The !! throws NullPointerException when processUUID is null, so MyRulesManager
                // is never called without a UUID.
                val processUUID =
                        (owner.item as StartStopItem).processUUID!!
                MyRulesManager.processStarted(
                        processUUID
                )
            }
            else -> {
                // Kind 3 lands here, and so does every other kind that is not 0, 1 or 2.
                STWLoggerHelper.LOGGER.i(Pair.create("StartStopWidget", "stop"),
                        "MY_BUSINESSWIDGET", "Request successfully sent")
                val processUUID = (owner.item as StartStopItem).processUUID!!
                MyRulesManager.processStopped(processUUID)
            }
        }
    }
}
