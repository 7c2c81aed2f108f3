package app.util

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.CoroutineScope

/**
 * Looks the imported channel up among the user's voip channels and runs callback only when it is
 * one of them; an unknown channel is logged and left out.
 */
internal class ChannelExistenceCheck(
    private val context: Context,
    private val channelId: String,
    private val callback: () -> Unit
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (STWCallApi.getVoipChannelByGroupId(context, channelId) != null) {
            callback()
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SettingImportExportHelper", "isChannelExist"),
                "VOIP|VOIP_Channel",
                "channel $channelId does not exist"
            )
        }
    }
}
