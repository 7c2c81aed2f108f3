/*
 * Streams the VoIP channel for one group ID into the repository's _contactState through a kind-0
 * VoipChannelCollector2. run stays suspended while collection continues.
 */
package app.brarotec

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class VoipChannelObserver(
    private val context: Context,
    private val groupId: String,
    private val owner: DMChannelRepository
) {

    suspend fun run() {
        val channelFlow = STWCallApi.getVoipChannelByGroupIdAsFlow(context, groupId)
        val collector = VoipChannelCollector2(owner, 0)
        channelFlow.collect(collector)
    }
}
