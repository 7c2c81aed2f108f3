package callbacks2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.OauthTokenError
import com.dormeren.smartms.lib.core.api.account.STWOauthTokenCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import connection.MyRulesConnectionManager

/**
 * Resumes the connection manager's pending token continuation exactly once per callback, with null
 * for any failure.
 */
internal class MyRulesTokenCallback(private val connectionManager: MyRulesConnectionManager) : STWOauthTokenCallback {

    override fun onError(error: OauthTokenError) {

        STWLoggerHelper.LOGGER.w(Pair.create("MyRulesConnectionManager", "getToken"), "MESSAGE", "Error occurred while retrieving oauth token")

        // Resuming with null gives the awaiting side an absent token instead of leaving it
        // suspended.
        connectionManager.tokenContinuation.resume(null, null)
    }

    override fun onSuccess(token: String?) {

        // A null or empty token is treated the same as an error.
        if (token != null && token.isNotEmpty()) {

            STWLoggerHelper.LOGGER.i(Pair.create("MyRulesConnectionManager", "getToken"), "MESSAGE", "success")

            connectionManager.tokenContinuation.resume(token, null)
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("MyRulesConnectionManager", "getToken"), "MESSAGE", "token is empty!")

            connectionManager.tokenContinuation.resume(null, null)
        }
    }
}
