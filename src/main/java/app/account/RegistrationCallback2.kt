/*
 * Relays the SDK's organisation registration progress as RegistrationEvents on AccountManager, and
 * on success goes straight on to login. The organisation given to the constructor is reused for
 * that login. A new LoginCallback then delivers the login results as LoginEvents on the same bus.
 */
package app.account

import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.login.RegisterInfo
import com.dormeren.smartms.lib.core.api.account.login.RegisterOrganisationCallback
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import java.net.MalformedURLException

class RegistrationCallback2(
    private val organisation: String
) : RegisterOrganisationCallback {
    /**
     * The SDK error is attached to the event for listeners.
     */
    override fun onError(error: STWAccountError) {
        Logger.i(
            Pair.create("AccountManagerKt", "loginWithMDM"),
            "AUTHENTICATION",
            "registration failed  = $error"
        )

        AccountManager.dispatch(
            AccountEvents.RegistrationEvents(
                "account.registration.error",
                error
            )
        )
    }

    override fun onServiceConfigurationSuccess() {
        Logger.i(
            Pair.create("AccountManagerKt", "loginWithMDM"),
            "AUTHENTICATION",
            "REGISTRATION :onServiceConfigurationSuccess "
        )
        AccountManager.dispatch(
            AccountEvents.RegistrationEvents(
                "account.registration.service.configuration.success"
            )
        )
    }

    override fun onServiceOrganizationSuccess() {
        Logger.i(
            Pair.create("AccountManagerKt", "loginWithMDM"),
            "AUTHENTICATION",
            "REGISTRATION : onServiceOrganizationSuccess"
        )
        AccountManager.dispatch(
            AccountEvents.RegistrationEvents(
                "account.registration.service.organization.success"
            )
        )
    }

    /**
     * status is only logged; the decision to log in does not depend on it.
     */
    override fun onSuccess(status: Int, registerInfo: RegisterInfo) {
        Logger.i(
            Pair.create("AccountManagerKt", "loginWithMDM"),
            "AUTHENTICATION",
            "REGISTRATION Success  = $status"
        )
        // Login exceptions are logged and reported as a registration error event.
        try {
            // Passes the SDK state's context, the value 3 and the stored organisation. The catches
            // below only cover exceptions thrown during this call, not failures reported later
            // through LoginCallback.
            STWAccountManager.getInstance().login(
                SdkEnvironment.sdkState.context,
                3,
                organisation,
                LoginCallback()
            )
        } catch (e: MalformedURLException) {
            Logger.e(
                Pair.create("AccountManagerKt", "REGISTRATION   : registrationCallback"),
                e,
                "AUTHENTICATION",
                ""
            )
            // These exceptions carry no SDK error, so one is built with code 2 and UNKNOWN_ERROR.
            // Both catch blocks report in the same way.
            AccountManager.dispatch(AccountEvents.RegistrationEvents("account.registration.error", STWAccountError(2, "UNKNOWN_ERROR")))
        } catch (e: IllegalArgumentException) {
            Logger.e(
                Pair.create("AccountManagerKt", "REGISTRATION   :registrationCallback"),
                e,
                "AUTHENTICATION",
                ""
            )
            AccountManager.dispatch(AccountEvents.RegistrationEvents("account.registration.error", STWAccountError(2, "UNKNOWN_ERROR")))
        }
    }

}
