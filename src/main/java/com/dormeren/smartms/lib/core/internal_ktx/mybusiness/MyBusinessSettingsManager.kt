/*
 * Sends a change to the process auto-save setting and reports the outcome as an ApiResult. It
 * first checks with AccountManager whether settings may be modified, then builds a one-entry
 * settings map and sends it through the inherited request call, passing 10000L.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import android.util.Pair
import app.account.AccountManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.internal_ktx.ObservableManager
import com.dormeren.smartms.lib.logger.Logger
import app.sip.request.SettingsMessageRequest

internal object MyBusinessSettingsManager : ObservableManager() {

    suspend fun enableProcessAutoSave(context: Context, processAutoSave: Boolean): ApiResult<Any?> {
        if (!AccountManager.isSettingsModificationAllowed(context)) {
            Logger.w(
                Pair.create(
                    "MyBusinessSettingsManager",
                    "enableProcessAutoSave"
                ), "MY_BUSINESS", "Settings modification is not allowed"
            )
            // When modification is refused, a warning is logged and error code 5 is returned
            // without sending anything.
            return ApiResult.Error(MyBusinessError(5, "User Not allowed to change settings"))
        }
        val settings = HashMap<String, Any>()
        settings["proc_auto_save"] = processAutoSave
        val settingsRequest = SettingsMessageRequest(context, settings)
        // A Success reply always becomes Success(null), dropping any payload; any other reply
        // passes its error through unchanged.
        return when (val response = request(10000L, settingsRequest)) {
            is ApiResult.Success -> ApiResult.Success(null)
            else -> ApiResult.Error((response as ApiResult.Error).error)
        }
    }
}
