/*
 * Routes OpenID session events from the view model's subscription into its session flows. An
 * expired session publishes the login redirect intent to _sessionExpired, and a logout publishes
 * the end-session redirect intent to _sessionLogout. Any other event type falls through the when
 * and is ignored.
 */
package app.dispatch3

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import kotlinx.coroutines.flow.update

internal fun OpenIdViewModel.handleOpenIdSessionEvent(event: STWEvent){
        when(event.type){
            "account.oidc.session.expired" -> {
                STWLoggerHelper.LOGGER.i(Pair.create("OpenIDViewModel", "listenForOpenIDEvents"), "OpenID", "OpenID session is expired")
                // The cast depends on the type string matching this event class, so a mismatched
                // event would throw ClassCastException here.
                val eventData = event as AccountEvents.OpenIDSessionExpired
                // While a restart is pending the expiry is only logged. No new redirect is pushed
                // until startNewSession clears the flag.
                if(!_waitingForExpirationResult){
                    _sessionExpired.update {
                        eventData.loginRedirectIntent
                    }
                }
            }
            "account.oidc.session.logout" -> {
                STWLoggerHelper.LOGGER.i(Pair.create("OpenIDViewModel", "listenForOpenIDEvents"), "OpenID", "OpenID logout session")
                val eventData = event as AccountEvents.OpenIDLogoutSession
                _sessionLogout.update {
                    eventData.endSessionRedirectIntent
                }
            }
        }
    }
