/*
 * Sends the session ids of the channels and of the favorite channels to the data provider,
 * dropping channels whose id is null; a null favorites list is passed as null.
 */
package app.voip2

import android.content.Context
import app.voip.VoipChannelDataProvider
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel

suspend fun syncChannelList(context: Context, channels: List<STWVoipChannel>, favoriteChannels: List<STWVoipChannel>?, callback: ((Any?) -> Unit)?) {
    VoipChannelDataProvider.updateFavoriteChannel(context, channels.mapNotNull { it.channelSessionId }, favoriteChannels?.mapNotNull { it.channelSessionId }, callback)
}
