/*
 * Reads the SIP connection settings from the app preferences. isHostConfigured reads the host
 * again on every call. The properties are read once, when the object is first used, so later
 * preference changes don't reach them. Missing values fall back to port 5060, transport tcp and
 * the account phone number for the login.
 */
package com.dormeren.smartms.lib.core.network.voip

import account.AccountPhoneNumberProvider
import app.AppComponents
import app.di.PreferenceStore

object SipConfig {

    fun isHostConfigured(): Boolean {
        val config = AppComponents.getCoreConfig()
        val host = PreferenceStore.getPreferences(config.context).getString("sip_phone_host", null)
        // An empty host counts as not configured, the same as null.
        return host != null && !host.isEmpty()
    }

    val sipHost: String = PreferenceStore.getPreferences(AppComponents.getCoreConfig().context).getString("sip_phone_host", null) ?: ""

    val sipPort: Int = (PreferenceStore.getPreferences(AppComponents.getCoreConfig().context).getString("sip_phone_port", "5060") ?: "5060").toInt()

    val sipTransport: String = PreferenceStore.getPreferences(AppComponents.getCoreConfig().context).getString("sip_phone_transport", "tcp") ?: "tcp"

    val sipLogin: String = PreferenceStore.getPreferences(AppComponents.getCoreConfig().context).getString("sip_phone_login", null)
            ?: AccountPhoneNumberProvider.getInstance().getAccountPhoneNumber(AppComponents.getCoreConfig().context)

    val sipPwd: String? = PreferenceStore.getPreferences(AppComponents.getCoreConfig().context).getString("sip_phone_pwd", null)

}
