/*
 * Handles a failed scheduled discovery. It logs the error code and passes a fixed, generic OpenID
 * error to the caller's failure callback.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.logger.Logger
import app.giphy.util.reportOpenIdError

internal class ScheduleDiscoveryFailure (private val onFail: (OpenIDError) -> Unit) : (OpenIDError) -> Unit {
    override operator fun invoke(e : OpenIDError ) {
        Logger.i(
            Pair("OpenIDConnectManager", "scheduleDiscovery"),
            "OIDC|OPEN_ID_CONNECT",
            "discover finished with error ${e.code}"
        )
        // The incoming error is only logged here, and onFail always gets the same fixed code and
        // message.
        reportOpenIdError(8, "Unknown error, please try again", onFail)
    }
}
