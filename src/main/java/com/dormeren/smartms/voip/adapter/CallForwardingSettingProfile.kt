/*
 * Adds an optional free-form string to the shared call-forwarding settings profile.
 */
package com.dormeren.smartms.voip.adapter

import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile

class CallForwardingSettingProfile : STWCallForwardingSettingsProfile() {
    var extra: String? = null
}
