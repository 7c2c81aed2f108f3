/*
 * Maps a fixed integer case to one failure outcome for an optional callback. Cases 0 to 9 build a
 * MyBusinessError and pass it to the callback directly. Cases 10, 11, 13, 14 and any other index
 * go through ErrorLogHelper.notifyError with a message. Case 12 hands the callback to
 * OpenIDConnectManager.scheduleDiscovery. The case is fixed at construction, so every call to
 * report on an instance produces the same outcome.
 */
package app.business.process

import app.errors.ErrorLogHelper
import app.oidc.OpenIDConnectManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

// caseIndex selects which error (or OIDC discovery scheduling) is delivered to the callback
class ErrorReportingCoroutine(
    private val callback: ((MyBusinessError) -> Unit)?,
    private val caseIndex: Int
) {
    /**
     * A null callback makes cases 0 to 9 do nothing, while the other cases still pass the null
     * callback on to the helper or manager.
     */
    fun report() {
        // Any index outside 0 to 14, negative ones included, falls to the else branch; for
        // example, caseIndex 20 reports the authorization code exchange failure.
        when (caseIndex) {
            0  -> callback?.invoke(MyBusinessError(1, "Invalid recipients"))
            1  -> callback?.invoke(MyBusinessError(5, "The ProcessStack is no longer alive", null))
            2  -> callback?.invoke(MyBusinessError(5, "The ProcessStack is no longer alive", null))
            3  -> callback?.invoke(MyBusinessError(5, "Process form is invalid"))
            4  -> callback?.invoke(MyBusinessError(5, "values is null"))
            5  -> callback?.invoke(MyBusinessError(5, "The ProcessStack is no longer alive", null))
            6  -> callback?.invoke(MyBusinessError(5, "The ProcessStack is no longer alive", null))
            7  -> callback?.invoke(MyBusinessError(5, "The ProcessStack is no longer alive"))
            8  -> callback?.invoke(MyBusinessError(1, "The process name is empty"))
            9  -> callback?.invoke(MyBusinessError(1, "values is empty!", null))
            10 -> ErrorLogHelper.notifyError(8, "Revocation failed", callback)
            11 -> ErrorLogHelper.notifyError(5, "Invalid revocation response", callback)
            // Unlike its neighbours, this case builds no error message; the callback and 0 are
            // handed to discovery scheduling.
            12 -> OpenIDConnectManager.scheduleDiscovery(callback, 0)
            13 -> ErrorLogHelper.notifyError(5, "Refresh Token request failed, please retry to login", callback)
            14 -> ErrorLogHelper.notifyError(5, "Refresh Token request failed, please retry to login", callback)
            else -> ErrorLogHelper.notifyError(5, "Authorization Code exchange failed, please retry to login", callback)
        }
    }
}
