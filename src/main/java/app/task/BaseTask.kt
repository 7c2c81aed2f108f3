package app.task

import android.content.Context
import android.util.Pair

/**
 * Base of the tasks built for an incoming SIP request (the factories' y/P pick the subclass by the
 * request name). IncomingSipRequestTask hands it the request's header and body maps ([doLogic]),
 * asks it whether the silent-message notification may be shown, and on success SipManager posts
 * its [getNotificationTag] (bus event code, payload) when the code is positive.
 */
abstract class BaseTask(@JvmField val context: Context?) {

    /** Handles one request: header map (lowercased names) and body map (parsed JSON, or null). */
    abstract suspend fun doLogic(header: Map<String, Any?>?, body: Map<String, Any?>?): Any?

    /** The bus event code and payload to post once the request is handled (no post for code <= 0). */
    abstract fun getNotificationTag(): Pair<*, *>?

    /** True when the server reports no messages waiting and no web chat active. */
    open fun showSilentMessageNotifications(headers: Map<String, Any?>): Boolean = isValidHeaders(headers)

    companion object {
        /** Neither "messageswaiting" nor "iswebchatactive" reads as true; a missing value counts as false. */
        @JvmStatic
        fun isValidHeaders(headers: Map<String, *>?): Boolean =
            !java.lang.Boolean.parseBoolean(headers?.get("messageswaiting") as String?) &&
                !java.lang.Boolean.parseBoolean(headers?.get("iswebchatactive") as String?)
    }
}
