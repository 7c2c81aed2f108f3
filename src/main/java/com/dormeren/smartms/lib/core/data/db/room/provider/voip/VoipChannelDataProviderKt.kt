/*
 * Reads VoIP channel lists from the Room database. Each function builds a query over voip_channel
 * joined with contacts, or gets one from VoipChannelQueries, then runs it through the DAO's
 * getChannelsWithGroup. It maps each returned row with VoipChannelMapper. Two functions match free
 * text against normalized_name, and one lists recently activated channels. The object holds no
 * state, so calls are independent.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.voip

import app.data.entity.VoipChannelEntity

import android.content.Context

import androidx.sqlite.db.SupportSQLiteQueryBuilder

import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.VoipChannelMapper


import app.util.StringUtils

import database.DatabaseProvider

import app.voip.VoipChannelQueries

object VoipChannelDataProviderKt {

    /**
     * Finds channels whose normalized name contains the search text and which have a matching
     * contact group, sorted by name ascending without regard to case.
     */
    suspend fun getAllChannelListBySelection(context: Context, searchText: String): List<STWVoipChannel>? {
        var input: String = searchText
        // Single quotes are kept as typed, since the LIKE pattern is passed as a bound argument.
        var deburredChannelName = input
        // Underscore matches any single character in LIKE, so it is escaped to be matched
        // literally.
        if (deburredChannelName.contains("_")) {
            deburredChannelName = StringUtils.escapeLikeWildcard(
                deburredChannelName,
                "_"
            )
        }
        if (deburredChannelName.contains("%")) {
            // escape '%' so that the like operator matches it literally
            deburredChannelName = StringUtils.escapeLikeWildcard(deburredChannelName, "%")
        }
        val formattedText = StringUtils.toSearchTerm(deburredChannelName)
        // Wrapping the term in '%' makes this a contains match: if toSearchTerm yields "ab", the
        // pattern "%ab%" matches "xaby" as well as "ab".
        input = "%$formattedText%"
        val args = arrayOf<String>(
            input
        )
        // The two tables are joined in the selection by matching channel_session_id to
        // contact_group_id, and the pattern is bound as the only argument.
        val query = SupportSQLiteQueryBuilder.builder(
            "voip_channel, contacts"
        )
            .columns(
                VoipChannelEntity.Projection.Columns.COLUMNS
            )
            .selection(
                "channel_session_id = contact_group_id AND normalized_name like ? ESCAPE '§'",
                args
            )
            .orderBy(
                "UPPER(normalized_name) ASC"
            )
            .create()
        // A null DAO result is returned as null; otherwise each row is converted in order.
        return DatabaseProvider.getDatabase(
            context
        )
            .voipChannelDao()
            .getChannelsWithGroup(query)
            ?.map {
                VoipChannelMapper.toSTWVoipChannel(it)
            }
    }

    /**
     * Selection, filtering and ordering are left to VoipChannelQueries; this function only runs
     * the query and maps the rows.
     */
    suspend fun getListOfAllVoipChannels(
        context: Context,
        activeChannel: Boolean, showMultiChannel: Boolean, textSearch: String?
    ): List<STWVoipChannel?>? {
        val query =
            VoipChannelQueries.query(activeChannel, showMultiChannel, textSearch)

        return DatabaseProvider.getDatabase(context)
            .voipChannelDao()
            .getChannelsWithGroup(query)
            ?.map {
                VoipChannelMapper.toSTWVoipChannel(it)
            }
    }

    suspend fun getListOfAllVoipChannelsWithoutDenyToTransmit(
        context: Context,
        activeChannel: Boolean, showMultiChannel: Boolean, textSearch: String?
    ): List<STWVoipChannel?>? {
        // Identical to getListOfAllVoipChannels except that true is passed as the query builder's
        // extra argument.
        val query =
            VoipChannelQueries.query(activeChannel, showMultiChannel, textSearch, true)

        return DatabaseProvider.getDatabase(context)
            .voipChannelDao()
            .getChannelsWithGroup(query)
            ?.map {
                VoipChannelMapper.toSTWVoipChannel(it)
            }
    }

    /**
     * Only channels with a last_activation_start_date are listed, so channels that were never
     * activated are left out.
     */
    suspend fun getListOfRecentVoipChannels(
        context: Context,
        activeChannel: Boolean, showMultiChannel: Boolean
    ): List<STWVoipChannel>? {

        // With both flags, active channels rank by multi_channel_level descending, while the CASE
        // gives NULL for all others, which SQLite sorts last in DESC. With only activeChannel,
        // active rows come first. Otherwise the order is by most recent activation alone. Ties
        // fall back to the group name, without regard to case.
        val sql = if (activeChannel) {
            if (showMultiChannel)
                "CASE WHEN active_channel IS 1 THEN multi_channel_level END DESC , last_activation_start_date DESC , UPPER(contact_group_name) ASC "
            else
                "active_channel DESC , last_activation_start_date DESC , UPPER(contact_group_name) ASC"
        } else {
            "last_activation_start_date DESC,  UPPER(contact_group_name) ASC"
        }

        return DatabaseProvider.getDatabase(context)
            .voipChannelDao()
            .getChannelsWithGroup(
                SupportSQLiteQueryBuilder.builder(
                    "voip_channel, contacts"
                )
                    .columns(
                        VoipChannelEntity.Projection.Columns.COLUMNS
                    )
                    .selection(
                        "last_activation_start_date is not null  AND channel_session_id = contact_group_id",
                        null
                    )
                    .orderBy(
                        sql
                    )
                    .create()
            )
            ?.map {
                VoipChannelMapper.toSTWVoipChannel(it)
            }
    }

    /**
     * Searches only recently activated channels, with the same escaping and contains pattern as
     * getAllChannelListBySelection, but sorts by normalized name descending.
     */
    suspend fun getRecentChannelListBySelection(context: Context, searchText: String): List<STWVoipChannel>? {

        var input: String = searchText
        var deburredChannelName = input
        if (deburredChannelName.contains("_")) {
            deburredChannelName = StringUtils.escapeLikeWildcard(
                deburredChannelName,
                "_"
            )
        }
        if (deburredChannelName.contains("%")) {
            // escape '%' so that the like operator matches it literally
            deburredChannelName = StringUtils.escapeLikeWildcard(deburredChannelName, "%")
        }
        val formattedText = StringUtils.toSearchTerm(deburredChannelName)
        input = "%$formattedText%"

        val args = arrayOf<String>(input)

        // The full channel projection is selected, so rows map to complete channel entities.
        val query = SupportSQLiteQueryBuilder.builder(
            "voip_channel, contacts"
        )
            .columns(
                VoipChannelEntity.Projection.Columns.COLUMNS
            )
            .selection(
                "last_activation_start_date is not null  AND channel_session_id = contact_group_id AND normalized_name like ? ESCAPE '§'",
                args
            )
            .orderBy(
                "UPPER(normalized_name) DESC"
            )
            .create()

        // Each row the DAO returns becomes one STWVoipChannel, in query order.
        return DatabaseProvider.getDatabase(context)
            .voipChannelDao()
            .getChannelsWithGroup(query).map { VoipChannelMapper.toSTWVoipChannel(it) }
    }
}
