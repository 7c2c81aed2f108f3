/*
 * Wraps another FlowCollector: each emitted list of LiteVoipChannelApiHolder is converted one to
 * one into STWVoipChannel and sorted by channel name before being passed to delegate. A null
 * emission is forwarded as null. includeFlagA picks the sortedByChannelName overload that receives
 * includeFlagB.
 */
package app.voip

import app.data.entity.LiteVoipChannelApiHolder
import com.dormeren.smartms.voip.util.sortedByChannelName
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted list of holders to [STWVoipChannel]s, filters them and forwards the result to [delegate].
 */
internal class VoipChannelFlowCollector(
    private val delegate: FlowCollector<List<STWVoipChannel>?>,
    private val includeFlagA: Boolean,
    private val includeFlagB: Boolean,
    private val mode: Int,
) : FlowCollector<List<LiteVoipChannelApiHolder>?> {
    override suspend fun emit(value: List<LiteVoipChannelApiHolder>?) {
        val mapped = if (value == null) {
            null
        } else {
            val list = ArrayList<STWVoipChannel>(value.size)
            for (item in value) {
                list.add(STWVoipChannel(item))
            }
            if (includeFlagA) list.sortedByChannelName(includeFlagB) else list.sortedByChannelName()
        }
        // Runs once per upstream emission and forwards its result right away, so delegate receives
        // lists in the same order they arrived.
        delegate.emit(mapped)
    }
}
