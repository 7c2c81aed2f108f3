/*
 * Reacts to company-logo change notifications by refreshing the screen passed as target. A caseId
 * of 0 expects a WizardActivity and reloads its initial data. Any other caseId expects a
 * SettingAccountFragment and redraws its profile picture and company logo. A target of another
 * class throws ClassCastException only when a change arrives, not at construction.
 */
package app.callbacks

import android.util.Pair
import app.settings.CompanyLogoCallback
import app.settings.SettingAccountFragment
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.account.settings.STWCompanyInformationChanged
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.WizardActivity

class CompanyLogoListener(val target: Any, val caseId: Int) : STWCompanyInformationChanged {
    override fun onLogoChanged() {
        when (caseId) {
            0 -> {
                (target as WizardActivity).apply {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("WizardActivity", "onLogoChanged"),
                        "MESSAGE",
                        "COMPANY_LOGO_CHANGED "
                    )
                    loadInitialData()
                }
            }


            else -> {
                with(target as SettingAccountFragment) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("SettingAccountFragment", "onLogoChanged"),
                        "UserSettings",
                        "company logo changed "
                    )
                    displayProfilePicture()
                    // Each notification makes a new CompanyLogoCallback around this fragment and
                    // reads binding.companyLogo at that moment, after the profile picture has been
                    // redrawn.
                    STWAccountSettings.getInstance().loadCompanyLogo(binding.companyLogo, CompanyLogoCallback(this))
                }

            }
        }
    }
}
