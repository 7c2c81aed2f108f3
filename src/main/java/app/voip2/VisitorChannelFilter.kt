/*
 * Intercepts each channel list emitted upstream, records it in a shared ObjectRef, and passes it
 * on unchanged unless the requested prefix starts with the stored visitor prefix. In that case it
 * fetches remote visitor channels on the IO dispatcher and appends the ones not already listed
 * before emitting.
 */
package app.voip2

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import app.di.PreferenceStore

/**
 * Forwards the channel list; for a visitor-prefixed channel it also adds the fetched
 * visitor channels that are not yet in the list.
 */
class VisitorChannelFilter(
    val channelsRef: Ref.ObjectRef<List<STWVoipChannel>>,
    val context: Context,
    val prefix: String?,
    val downstream: FlowCollector<List<STWVoipChannel>>
) : FlowCollector<List<STWVoipChannel>> {

    override suspend fun emit(value: List<STWVoipChannel>) {
        val channels = value
        // The latest list is stored in the shared ref before any early return, so the merge below
        // reads this same list.
        channelsRef.element = channels
        val visitorPrefix = PreferenceStore.getPreferences(context).getString("visitorChannelPrefix", null)
        // With stored visitor prefix "vis", prefix "vis-12" continues to the fetch, while "abc",
        // an empty value or a null value forwards the list unchanged.
        if (prefix.isNullOrEmpty() || visitorPrefix.isNullOrEmpty() || !prefix.startsWith(visitorPrefix)) {
            downstream.emit(channels)
            return
        }
        val access = if (prefix.isEmpty()) null else withContext(Dispatchers.IO) { getRemoteContacts(context, prefix) }
        // A failed or non-success fetch falls back to emitting the unmodified list.
        if (access == null || access.status !== OperationResult.Status.SUCCESS) {
            downstream.emit(channels)
            return
        }
        val channelsCopy = channelsRef.element
        val currentIds =
            channelsCopy?.map { value -> value.channelSessionId }
        val availableVisitors =
            access.data as List<STWVoipChannel>?
        // Only visitor channels whose session id is not already known are kept
        val visitors =
            availableVisitors?.filterTo(ArrayList<STWVoipChannel>()
            ) { item -> currentIds != null && !currentIds.contains(item.channelSessionId) }
        // New visitors are appended after the current channels: ids [a, b] and fetched [b, c] emit
        // [a, b, c]; a null fetch result adds nothing.
        val remainingChannels = channelsRef.element + visitors.orEmpty()
        downstream.emit(remainingChannels)
    }

}
