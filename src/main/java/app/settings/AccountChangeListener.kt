/*
 * Receives account change notifications and refreshes the given settings fragment. Profile
 * information changes and settings updates both reload its data through initData(true), while a
 * profile picture change redraws the picture and reloads the company logo.
 */
package app.settings

import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountChanged
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Callback used for account change listening.
 *
 * Logs when user profile information or profile picture changed and updates data.
 */
class AccountChangeListener(private val fragment: SettingAccountFragment) : STWAccountChanged {
    override fun onProfileInformationChanged() {
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccountFragment", "onProfileInformationChanged"), "UserSettings", " profile information changed ")
        fragment.initData(true)
    }

    override fun onProfilePictureChanged() {
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccountFragment", "onProfilePictureChanged"), "UserSettings", "profile picture changed ")
        fragment.displayProfilePicture()
        // The logo load gets a fresh CompanyLogoCallback, which shows or hides the placeholder
        // once the load ends.
        STWAccountSettings.getInstance().loadCompanyLogo(fragment.binding.companyLogo, CompanyLogoCallback(fragment))
    }

    override fun onProfileSettingsUpdated() {
        fragment.initData(true)
    }
}
