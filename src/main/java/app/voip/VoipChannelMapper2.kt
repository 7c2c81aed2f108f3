/*
 * Performs the same holder-to-STWVoipChannel conversion and name sort as VoipChannelFlowCollector,
 * but as a plain function value that can be passed to a map call. A null input gives null, and
 * flagA chooses the sortedByChannelName overload that receives flagB.
 */
package app.voip

import app.data.entity.LiteVoipChannelApiHolder
import com.dormeren.smartms.voip.util.sortedByChannelName
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel

/**
 * Maps a list of holders to filtered [STWVoipChannel]s; a null list stays null.
 */
internal class VoipChannelMapper2(
    private val flagA: Boolean,
    private val flagB: Boolean,
) : (List<LiteVoipChannelApiHolder>?) -> List<STWVoipChannel>? {
    override fun invoke(value: List<LiteVoipChannelApiHolder>?): List<STWVoipChannel>? {
        return if (value == null) null
        else {
            val list = ArrayList<STWVoipChannel>(value.size)
            for (item in value) {
                list.add(STWVoipChannel(item))
            }
            if (flagA) list.sortedByChannelName(flagB) else list.sortedByChannelName()
        }
    }
}
