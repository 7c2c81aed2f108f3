/*
 * Shows the quota-exceeded dialog when the quota threshold is reached, but only if the account is
 * authenticated and synced and the pager is not on the settings page.
 */
package app.callbacks

import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.MainActivity
import app.voip4.CloudStorageHelper

class QuotaThresholdObserver(private val activity: MainActivity) {
    fun onQuotaThresholdChanged(isQuotaThresholdReached:Boolean){
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "initObservers"),
            "APPLICATION",
            "isQuotaThresholdReached: $isQuotaThresholdReached"
        )
        // A false value is only logged; no dialog is dismissed or state reset.
        if (isQuotaThresholdReached) {
            val isFirstSynchronizationDone =
                STWAccountManager.getInstance().isUserAuthenticatedAndAccountSynced(activity)
            STWLoggerHelper.LOGGER.i(
                Pair.create("MainActivity", "initObservers"),
                "APPLICATION",
                "isFirstSynchronizationDone = $isFirstSynchronizationDone"
            )
            // For example, with settingIndex 4 and currentItem 4, the user is already on settings,
            // so no dialog is shown; with currentItem 2 it is shown.
            val needToShowDialog =
                ((activity.viewModel.settingIndex != activity.binding.viewPager.currentItem))
            if (isFirstSynchronizationDone && needToShowDialog)
                CloudStorageHelper.showQuotaExceededDialog(activity)
        }
    }
}
