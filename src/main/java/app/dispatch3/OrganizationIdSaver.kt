/*
 * Copies the company ID from account settings into the app preferences under current_org_id,
 * logging it first. A null or empty ID writes nothing, so any previously saved value stays. It is
 * reached through saveOrganizationId, which runs it on Dispatchers.IO.
 */
package app.dispatch3

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import preferences.PreferenceHelper

internal fun OpenIdViewModel.saveOrganizationIdPreference() {
    val context = MainApplication.context
    val organizationId = STWAccountSettings.getInstance().getCompanyId(context)
    if(!organizationId.isNullOrEmpty()){
        STWLoggerHelper.LOGGER.v(Pair.create("OpenIDViewModel", "saveOrganizationId"), "OpenID", "saving in preference organization ID: $organizationId")
        PreferenceHelper.getPreferences(context).putString("current_org_id", organizationId)
    }
}
