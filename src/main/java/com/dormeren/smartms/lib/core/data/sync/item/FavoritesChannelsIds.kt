/*
 * Data class holding the ids of favourite channels as Long values.
 */
package com.dormeren.smartms.lib.core.data.sync.item

data class FavoritesChannelsIds(
        val FavoritesChannels: List<Long>)
