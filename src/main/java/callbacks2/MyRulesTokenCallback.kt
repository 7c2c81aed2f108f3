package callbacks2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.OauthTokenError
import com.dormeren.smartms.lib.core.api.account.STWOauthTokenCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Hands the oauth token to onToken exactly once per callback (the caller resumes its pending
 * continuation with it), with null for any failure.
 */
internal class MyRulesTokenCallback(private val onToken: (String?) -> Unit) : STWOauthTokenCallback<OauthTokenError> {

    override fun onError(error: OauthTokenError) {

        STWLoggerHelper.LOGGER.w(Pair.create("MyRulesConnectionManager", "getToken"), "MESSAGE", "Error occurred while retrieving oauth token")

        // Resuming with null gives the awaiting side an absent token instead of leaving it
        // suspended.
        onToken(null)
    }

    override fun onSuccess(token: String?) {

        // A null or empty token is treated the same as an error.
        if (token != null && token.isNotEmpty()) {

            STWLoggerHelper.LOGGER.i(Pair.create("MyRulesConnectionManager", "getToken"), "MESSAGE", "success")

            onToken(token)
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("MyRulesConnectionManager", "getToken"), "MESSAGE", "token is empty!")

            onToken(null)
        }
    }
}
