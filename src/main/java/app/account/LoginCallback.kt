/*
 * Turns the SDK's login completion callbacks into bus events. Each of the four methods logs the
 * step and dispatches a LoginEvents through AccountManager with one of the account.login filter
 * strings. Only the error path attaches the STWAccountError, so listeners read the failure from
 * the event itself.
 */
package app.account

import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.login.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.logger.Logger

/**
 * Holds no state, so each login call can be given a fresh instance.
 */
class LoginCallback: CompletionCallback {
    /**
     * Logged at error level, while the other three methods log at info level.
     */
    override fun onError(error: STWAccountError) {
        Logger.e(
            Pair.create("AccountManagerKt", "loginWithMDM"),
            "AUTHENTICATION",
            "LOGIN Error  = $error"
        )
        AccountManager.dispatch(
            AccountEvents.LoginEvents(
                "account.login.error",
                error
            )
        )
    }

    override fun onSuccess() {
        Logger.i(
            Pair.create("AccountManagerKt", "loginWithMDM"),
            "AUTHENTICATION",
            "LOGIN Success"
        )
        AccountManager.dispatch(
            AccountEvents.LoginEvents(
                "account.login.success"
            )
        )
    }

    override fun onSynchronizationFinished() {
        Logger.i(
            Pair.create("AccountManagerKt", "loginWithMDM"),
            "AUTHENTICATION",
            "LOGIN onSynchronizationFinished"
        )
        AccountManager.dispatch(
            AccountEvents.LoginEvents(
                "account.login.synchronization.finished"
            )
        )
    }

    override fun onSynchronizationStarted() {
        Logger.i(
            Pair.create("AccountManagerKt", "loginWithMDM"),
            "AUTHENTICATION",
            "LOGIN onSynchronizationStarted"
        )
        AccountManager.dispatch(
            AccountEvents.LoginEvents(
                "account.login.synchronization.started"
            )
        )
    }
}
