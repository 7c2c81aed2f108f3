/*
 * Defines the account-related events carried by STWEvent, each identified by a string `type` that
 * subscribers can match on. Most subclasses extend AccountEvents and set `type` in their init
 * block, either from a fixed string or from the caller's eventType. RoleIconChanged,
 * OperationStatusAvailability, RemoteSettingsModificationChanged and AllowUserAvailabilityChanged
 * instead extend FeatureEvents, passing an enabled flag and type to its constructor.
 * ServicesBlockingChanged extends STWEvent directly, so none of these five is an AccountEvents,
 * and a when over AccountEvents does not cover them.
 */
package com.dormeren.smartms.lib.core.api_ktx.account.events

import android.content.Intent
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api_ktx.events.FeatureEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import org.json.JSONObject

sealed class AccountEvents : STWEvent() {
    /**
     * The type comes from the caller, so one class carries several login outcomes, and error
     * defaults to null.
     */
    data class LoginEvents(val eventType: String, val error: STWAccountError? = null) : AccountEvents() {
        init {
            type = eventType
        }
    }

    /**
     * error is a var, so it can be replaced after construction, which also changes this data
     * class's equality and hash.
     */
    data class RegistrationEvents(val eventType: String, var error: STWAccountError? = null) :
        AccountEvents() {
        init {
            type = eventType
        }
    }

    data class SynchronisationStateChanged(@SynchronizationStateEventType val eventType: String) : AccountEvents() {
        init {
            type = eventType
        }
    }

    data class UserAvailabilityChanged(val userAvailability: Int) : AccountEvents() {
        init {
            type = "account.feature.user.availability.changed"
        }
    }

    data class RoleIconChanged(val isRoleIconAllowed: Boolean) :
        FeatureEvents(isRoleIconAllowed, "account.feature.role.icon.changed")

    data class OperationStatusAvailability(override val enabled: Boolean) :
        FeatureEvents(enabled, "account.operational_status.state.feature_changed")

    /**
     * It has no properties and is not a data class, so two instances are equal only if they are
     * the same object.
     */
    class OperationalStatusListChanged : AccountEvents() {
        init {
            type = "account.operational_status.state.changed"
        }
    }

    data class OperationalStatusUpdated(val operationalStatusId: Int) : AccountEvents() {
        init {
            type = "account.operational_status.state.updated"
        }
    }

    data class RemoteSettingsFileReceived(val settingsJson: JSONObject) : AccountEvents() {
        init {
            type = "account.feature.remote.settings.received"
        }
    }

    data class RemoteSettingsModificationChanged(val isSettingsModificationAllowed: Boolean) :
        FeatureEvents(isSettingsModificationAllowed, "account.feature.remote.settings.changed")

    /**
     * Takes its type from the constant held in CompanyInformationChangesType's companion.
     */
    class CompanyInformationChanges : AccountEvents() {
        init {
            type = CompanyInformationChangesType.COMPANY_INFORMATION_CHANGES
        }
    }

    data class AllowUserAvailabilityChanged(override val enabled: Boolean) :
        FeatureEvents(enabled, "account.feature.user.availability.allowed")

    data class ConnectionStateChanged(val connectionState: String) : AccountEvents() {
        init {
            type = "account.connection.state.changed"
        }
    }

    data class OpenIDLogoutSession(val endSessionRedirectIntent: Intent?) : AccountEvents() {
        init {
            type = "account.oidc.session.logout"
        }
    }

    data class OpenIDSessionExpired(val loginRedirectIntent: Intent?) : AccountEvents() {
        init {
            type = "account.oidc.session.expired"
        }
    }

    data class ServicesBlockingChanged(val isServicesBlocked: Boolean) : STWEvent() {
        init {
            type = "account.services.block.changed"
        }
    }

    /**
     * Like LoginEvents, the type string is supplied by the caller.
     */
    data class QuotaStatusChanged(val eventType: String) : AccountEvents() {
        init {
            type = eventType
        }
    }
}
