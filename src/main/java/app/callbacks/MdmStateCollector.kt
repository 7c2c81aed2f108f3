/*
 * Turns each Step for MDMActivity into screen changes. A StepSuccess is handled by its step
 * number: 1 shows loading, 2 and 3 hide the state, progress and text views and start
 * authentication on mdmViewModel, and 4 moves to WizardActivity once the account is authenticated
 * and synced. Any other number is shown as an error. An ErrorState2 also shows the error, and
 * every other Step type is ignored. The class keeps no state of its own, so the order of steps is
 * set entirely by whoever calls updateUi.
 */
package app.callbacks

import android.content.Intent
import android.util.Pair
import android.view.View
import app.dispatch3.ErrorState2
import app.dispatch3.Step
import app.dispatch3.StepSuccess
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.MDMActivity
import com.dormeren.smartms.ui.activity.WizardActivity

class MdmStateCollector(
    private val activity: MDMActivity,
) {
    fun updateUi(x: Step) {
        when (x) {
            is StepSuccess ->
                when (x.step) {
                    1 -> {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("MDMActivity", "updateUi"),
                            "AUTHENTICATION",
                            "LOAD_CONFIGURATION_IN_PROGRESS")
                        activity.showLoading()
                    }
                    // Steps 3 and 2 run the same body and differ only in the logged text. Both
                    // hide the three views before calling authenticate().
                    3 -> {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("MDMActivity", "updateUi"),
                            "AUTHENTICATION",
                            "LOGIN_IN_PROGRESS")
                        activity.binding.stateContainer.visibility = View.GONE
                        activity.binding.activityMdmLoadingProgress.visibility = View.GONE
                        activity.binding.progressText.visibility = View.GONE
                        activity.mdmViewModel.authenticate()
                    }
                    2 -> {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("MDMActivity", "updateUi"),
                            "AUTHENTICATION",
                            "LOAD_CONFIGURATION_FINISHED")
                        activity.binding.stateContainer.visibility = View.GONE
                        activity.binding.activityMdmLoadingProgress.visibility = View.GONE
                        activity.binding.progressText.visibility = View.GONE
                        activity.mdmViewModel.authenticate()
                    }
                    4 -> {
                        // If the account is not yet authenticated and synced, step 4 does nothing
                        // and the activity stays on its current screen with no error shown.
                        if (STWAccountManager.getInstance()
                                .isUserAuthenticatedAndAccountSynced(activity)
                        ) {
                            activity.startActivity(Intent(activity, WizardActivity::class.java))
                            // Zero for both animation resources suppresses the transition
                            // animation, and finish() removes MDMActivity so it is not left under
                            // the wizard.
                            activity.overridePendingTransition(0, 0)
                            activity.finish()
                        }
                    }
                    else -> {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("MDMActivity", "updateUi"),
                            "AUTHENTICATION",
                            "Error")
                        activity.showError()
                    }
                }
            is ErrorState2 -> {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("MDMActivity", "updateUi"),
                    "AUTHENTICATION",
                    "Error")
                activity.showError()
            }
            else -> {
                // other states are ignored
            }
        }
    }

}
