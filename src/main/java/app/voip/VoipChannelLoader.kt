package app.voip

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import database.DatabaseProvider
import app.dialog.ProgressDialogs
/**
 * Loads the locally stored VoIP channels for a given count and index.
 */
internal class VoipChannelLoader(
    private val context: Context,
    private val flagA: Boolean,
    private val flagB: Boolean,
    private val identity: String,
) {
    suspend fun load(count: Int, index: Int): List<STWVoipChannel> {
        // The query takes index before count, the reverse of this method's parameter order; the
        // false argument is passed unchanged on every load.
        val query = ProgressDialogs.buildVoipChannelQuery(flagA, flagB, identity, false, index, count)
        val holders = DatabaseProvider.getInstance(context).voipChannelDao().getVoipChannels(query)
        // A null result from the DAO becomes an empty list, so callers never receive null.
        return holders?.map { STWVoipChannel(it) } ?: emptyList()
    }
}
