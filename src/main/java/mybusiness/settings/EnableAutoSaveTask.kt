/*
 * Sends the auto-save setting to the my-business settings API and reports the outcome to the
 * StatusCallback on the main thread. An ApiResult.Success calls onSuccess, and any other result
 * calls onError.
 */
package mybusiness.settings

import android.content.Context
import status.StatusCallback
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EnableAutoSaveTask(
    private val context: Context,
    private val saveEnabled: Boolean,
    private val settings: StatusCallback
) {
    suspend fun run() {
        val data = STWMyBusinessSettingsApi.enableProcessAutoSave(context, saveEnabled)
        withContext(Dispatchers.Main) {
            if (data is ApiResult.Success<*>) settings.onSuccess() else settings.onError()
        }
    }
}
