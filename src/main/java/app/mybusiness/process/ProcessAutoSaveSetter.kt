/*
 * Turns the process auto-save setting on or off, first through a settings request and then
 * locally. The account must allow settings changes, else error code 5 is returned at once. The new
 * value is sent under "proc_auto_save" as a SettingsMessageRequest through EventBus. Only when
 * that request succeeds is the value written to preferences under "ProcAutoSave" and announced
 * through ProcessManager as a MyBusinessProcessAutoSaveFeatureChanged event. On failure, local
 * state is left untouched and the request's error is passed back.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.api.EventBus
import app.di.PreferenceStore
import app.sip.request.SettingsMessageRequest
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessAutoSaveFeatureChanged
import com.dormeren.smartms.lib.logger.Logger

object ProcessAutoSaveSetter {
    suspend fun setProcessAutoSave(context: Context, value: Boolean): ApiResult<Unit?> {
        if (!STWAccountManagerKt.isSettingsModificationAllowed(context)) {
            Logger.w(
                Pair.create("MyBusinessSettingsManager", "enableProcessAutoSave"),
                "MY_BUSINESS",
                "Settings modification is not allowed"
            )
            val error =
                MyBusinessError(5, "User Not allowed to change settings")
            return ApiResult.Error(error)
        }
        val updateMap = hashMapOf<String, Any>()
        updateMap["proc_auto_save"] = value
        val settingUpdate = SettingsMessageRequest(context, updateMap)
        val result = EventBus.requestWithDefaultTimeout(settingUpdate)
        return if (result is ApiResult.Success<*>) {
            val sharedPreferences = PreferenceStore.getPreferences(context)
            sharedPreferences.put("ProcAutoSave", value)
            com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager.dispatch(MyBusinessProcessAutoSaveFeatureChanged(value, false))
            ApiResult.Success(null)
        } else {
            val error = (result as ApiResult.Error<String?>).error
            ApiResult.Error(error)
        }
    }
}
