/*
 * Reacts to the end of a company logo load. On success the placeholder is hidden. On failure the
 * logo container gets a fixed-height layout with margins and the placeholder is shown. Both paths
 * log first and then touch views only while the fragment is added.
 */
package app.settings

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Callback used for company logo calls.
 *
 * Logs the result, hides the placeholder when the logo is displayed
 * and resizes the logo container and shows the placeholder otherwise.
 */
class CompanyLogoCallback(private val fragment: SettingAccountFragment) : STWOperationCallback<STWAccountSettingsError> {

    override fun onSuccess() {
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccountFragment", "displayCompanyLogo"), "UserSettings", " CompanyLogo is displayed")
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onSuccess"), "UserSettings", "on callback display company logo, setting account fragment is not yet attached to the activity")
            return
        }

        // Only the placeholder is changed here; the container's layout params are left as they
        // are.
        fragment.binding.companyLogoPlaceholder.visibility = View.GONE
    }

    override fun onError(error: STWAccountSettingsError) {
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccountFragment", "displayCompanyLogo"), "UserSettings", " CompanyLogo not exist")
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onError"), "UserSettings", "on callback display company logo, setting account fragment is not yet attached to the activity")
            return
        }

        // The height comes from the common_space_4_5x dimension resource, converted to pixels by
        // getDimension and truncated by toInt; the container keeps the full parent width.
        val height25dp = fragment.context!!.resources.getDimension(R.dimen.common_space_4_5x).toInt()
        val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height25dp)
        // These margins are raw pixel values and are not scaled by density, unlike the height
        // taken from the dimension resource.
        params.setMargins(20, 20, 20, 20)
        fragment.binding.companyLogoContainer.layoutParams = params
        fragment.binding.companyLogoPlaceholder.visibility = View.VISIBLE
    }
}
