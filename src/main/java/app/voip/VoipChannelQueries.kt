package app.voip

import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import app.contacts.LocalDao
import app.media.StringUtil

/**
 * The channel list query of the voip channel providers (STWCallApi.getAllVoipChannels,
 * getListOfAllFavoriteVoipChannels, getListOfAllVoipChannelsWithoutDenyToTransmit): each channel
 * joined to its group contact row, the group name matched against the search text, the active
 * channels first when asked (by channel level in multi-channel mode), then by name; the same
 * selection and order VoipChannelLoader pages through.
 */
object VoipChannelQueries {

    fun query(
        activeFirst: Boolean,
        orderedByLevel: Boolean,
        search: String?,
        withoutDenyToTransmit: Boolean = false,
        favoritesOnly: Boolean = false
    ): SupportSQLiteQuery {
        var selection = "channel_session_id = contact_group_id"
        var args: Array<Any?>? = null
        if (favoritesOnly) selection += " AND favorite_channel = 1"
        // Channels whose group denies transmission are left out of the lists a user talks from.
        if (withoutDenyToTransmit) selection += " AND group_deny_transmission = 0"
        // The search text is matched without accents, its LIKE wildcards escaped with '§'.
        if (!search.isNullOrBlank()) {
            val keyword = StringUtil.escapeWildcard(StringUtil.escapeWildcard(search, "_"), "%")
            selection += " AND normalized_name like ? ESCAPE '§'"
            args = arrayOf("%${StringUtil.removeAccents(keyword)}%")
        }
        val orderBy = when {
            activeFirst && orderedByLevel -> "CASE WHEN active_channel IS 1 THEN multi_channel_level END DESC, active_channel DESC, UPPER(contact_group_name) ASC"
            activeFirst -> "active_channel DESC, UPPER(contact_group_name) ASC"
            else -> "UPPER(contact_group_name) ASC"
        }
        return SupportSQLiteQueryBuilder.builder("voip_channel, contacts")
            .columns(LocalDao.voipChannelColumns)
            .selection(selection, args)
            .orderBy(orderBy)
            .create()
    }
}
