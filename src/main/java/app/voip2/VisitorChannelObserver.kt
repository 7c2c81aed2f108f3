/*
 * Opens a Room flow on the channel session query, which Room re-runs whenever the contacts or
 * voip_channel tables change. It collects that flow through a VoipChannelFlowCollector that feeds
 * a VisitorChannelFilter.
 */
package app.voip2

import Fn.x0_2
import android.content.Context
import androidx.room.CoroutinesRoom
import app.voip.VoipChannelFlowCollector
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import app.channel.data.ChannelSessionQueryCallable
import database.DatabaseProvider
import app.dialog.ProgressDialogs
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Observes the contacts and voip_channel tables and emits the channel list through [VisitorChannelFilter].
 */
suspend fun observeVisitorChannels(context: Context, collectRequester: Boolean, favoritesOnly: Boolean, last: String?, collector: FlowCollector<List<STWVoipChannel>>) {
    // This ref starts empty here and is filled only by the filter on each emission.
    val channelsRef = Ref.ObjectRef<List<STWVoipChannel>>()
    val query = ProgressDialogs.buildQuery(collectRequester, favoritesOnly, last)
    val db = DatabaseProvider.DatabaseHolder.getDatabase(context)
    val holder = db.repository
    // The tables listed here are the only ones whose changes trigger a new query result.
    val reason = CoroutinesRoom.createFlow(holder.roomDatabase, true, arrayOf("contacts", "voip_channel"), ChannelSessionQueryCallable(holder, query, 1))
    val updates = x0_2.p(reason)
    // The last argument becomes the filter's prefix, which decides whether visitor channels are
    // fetched.
    val collectVisitors = VisitorChannelFilter(channelsRef, context, last, collector)
    updates.collect(VoipChannelFlowCollector(collectVisitors, collectRequester, favoritesOnly, 0))
}
