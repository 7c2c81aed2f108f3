/*
 * Decides whether application services are blocked for the stored subscription type, and tears
 * services down once when blocking starts. The decision comes from the configuration's services
 * blocker, and a missing configuration or blocker counts as not blocked. The shared
 * servicesBlockingApplied flag makes the work run on state changes only, so repeated calls in the
 * same state do nothing beyond returning the result.
 */
package com.dormeren.smartms.lib.core.service

import android.util.Pair
import app.account.AccountManager
import app.async.tasks.SdkConfiguration
import app.async.tasks.SdkConfigurationManager
import database.DatabaseProvider
import app.di.PreferenceStore
import app.sip.SipManager
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment

/**
 * helper class that check if application services are blocked
 */
abstract class ServicesBlockingChecker {

    /**
     * Holds the only state, servicesBlockingApplied, so every caller of checkServicesBlocked
     * shares one blocked or unblocked view.
     */
    companion object {

        /**
         * Set to true once the stop steps have run and back to false when unblocking is announced.
         * Any code that assigns it directly changes whether the next check stops services or
         * dispatches an event.
         */
        @JvmField
        var servicesBlockingApplied = false

        /**
         * check if application services are blocked or not
         */
        @JvmStatic
        fun checkServicesBlocked(): Boolean {
            val context = SdkEnvironment.sdkState.context
            val subscriptionType = PreferenceStore.getPreferences(context).getIntLocked(2, "service_subscription_type")
            val configurationManager: SdkConfigurationManager = SdkConfigurationManager.getInstance()
            // A default configuration is installed when none exists, so the !! on the next read
            // cannot fail.
            if (configurationManager.configuration == null) {
                configurationManager.configuration = SdkConfiguration()
            }
            val configuration: SdkConfiguration = configurationManager.configuration!!
            // A configuration without a servicesBlocker yields false, so services stay available.
            val servicesBlocked = configuration.servicesBlocker?.isServicesBlocked(subscriptionType) ?: false
            if (servicesBlocked) {
                // Edge-triggered: a first blocked call stops sessions, sends event 18, unregisters
                // the agent, closes the database, notifies observers and sets the flag. A second
                // blocked call skips all of this.
                if (!servicesBlockingApplied) {
                    Logger.i(Pair.create("STWBlockServiceChecker", "stopServices"), "CONFIGURATION", "Application services are blocked, stop all services")
                    VoipSessionManager.getInstance().stopVoipSessions(context)
                    SipManager.getInstance().sendEvent(18, true)
                    // stop all services
                    VoipSessionManager.getInstance().unregisterAcmUA(false)
                    DatabaseProvider.close()
                    //send servicesBlockingChanged event to all observers
                    AccountManager.dispatch(AccountEvents.ServicesBlockingChanged(true))
                    servicesBlockingApplied = true
                }
            } else {
                // When unblocked after a blocked state, only the ServicesBlockingChanged(false)
                // event is sent and the flag is cleared. Nothing stopped above is restarted here.
                if (servicesBlockingApplied) {
                    //send servicesBlockingChanged event to all observers
                    AccountManager.dispatch(AccountEvents.ServicesBlockingChanged(false))
                    servicesBlockingApplied = false
                }
            }
            return servicesBlocked
        }
    }
}
