package app.contacts7

import android.util.Pair
import android.view.View

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Shows the company/directory switch view only when the directory is activated and at least one call path
 * (call-out or cellular) is allowed; otherwise hides it. Either way it first goes back to tab 0, so it never stays on
 * a tab about to be hidden and comes back on its first tab.
 */
class CallPermissionsTransform(private val fragment: CallManager) : suspend (Boolean, Boolean, Boolean) -> Unit {
    override suspend fun invoke(isCellularCallAllowed: Boolean, isCallOutAllowed: Boolean, isDirectoryActivated: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("PhoneContactsFragment", "setMyCompanyAndDirectorySwitchViewsVisibility"), "CONTACT",
            " isDirectoryActivated: $isDirectoryActivated, isCallOutAllowed $isCallOutAllowed, isCellularCallAllowed $isCellularCallAllowed"
        )
        val switchView = fragment.binding?.switchView
        switchView?.switchToTab(0)
        if (isDirectoryActivated && (isCallOutAllowed || isCellularCallAllowed)) {
            switchView?.visibility = View.VISIBLE
            switchView?.showRightTab()
            switchView?.hideCenterTab()
        } else {
            switchView?.visibility = View.GONE
        }
    }
}
