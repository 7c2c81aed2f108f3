package app.voip

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import database.DatabaseProvider
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import app.media.StringUtil
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.VoipChannelMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
/**
 * Loads the locally stored VoIP channels for a given count and index.
 */
internal class VoipChannelLoader(
    private val context: Context,
    private val flagA: Boolean,
    private val flagB: Boolean,
    private val identity: String,
) {
    /**
     * One page of the channels whose name contains the search text ([identity]), active ones
     * first when [flagA] is set (by channel level when [flagB], multi-channel mode), then by name.
     */
    suspend fun load(count: Int, index: Int): List<STWVoipChannel> = withContext(Dispatchers.IO) {
        var selection = "channel_session_id = contact_group_id"
        var args: Array<Any?>? = null
        // The search text is matched without accents, its LIKE wildcards escaped with '§'.
        if (identity.isNotBlank()) {
            val keyword = StringUtil.escapeWildcard(StringUtil.escapeWildcard(identity, "_"), "%")
            selection += " AND normalized_name like ? ESCAPE '§'"
            args = arrayOf("%${StringUtil.removeAccents(keyword)}%")
        }
        val orderBy = when {
            flagA && flagB -> "CASE WHEN active_channel IS 1 THEN multi_channel_level END DESC, active_channel DESC, UPPER(contact_group_name) ASC"
            flagA -> "active_channel DESC, UPPER(contact_group_name) ASC"
            else -> "UPPER(contact_group_name) ASC"
        }
        // The page starts at index and holds at most count channels.
        val query = SupportSQLiteQueryBuilder.builder("voip_channel, contacts")
            .columns(arrayOf("voip_channel.*"))
            .selection(selection, args)
            .orderBy(orderBy)
            .limit("$index, $count")
            .create()
        DatabaseProvider.getInstance(context).voipChannelDao().getChannelsWithGroup(query)
            .map { VoipChannelMapper.toSTWVoipChannel(it) }
    }
}
