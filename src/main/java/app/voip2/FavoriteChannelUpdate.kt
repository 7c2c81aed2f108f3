/*
 * Logs the request, then asks the data provider to set or clear the favorite flag for the given
 * channels by session id, and returns the provider's result unchanged.
 */
package app.voip2

import android.content.Context
import android.util.Pair
import app.voip.VoipChannelDataProvider
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.logger.Logger

suspend fun updateFavoriteChannel(context: Context, isFavorite: Boolean, channels: List<STWVoipChannel>): Any {
    Logger.i(Pair.create("CallManagerKt", "updateFavoriteChannel"), "VOIP", "add or remove channels from favorite list  ")
    return VoipChannelDataProvider.setChannelsFavorite(context, isFavorite, channels.map { it.channelSessionId })
}
