/*
 * Converts between filter chips and the search library's MediaFilter, and maps integer content
 * types to MediaFilter. Conversion is not symmetric: a chip tagged Filter.None gives
 * MediaFilter.None, but MediaFilter.None (or null) gives no chip.
 */
package com.dormeren.smartms.messaging.model

import com.dormeren.smartms.R

import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MediaFilter
import com.dormeren.smartms.messaging.model.ChipCardModel.ChipCardFilter

/**
 * Only ChipCardFilter chips convert, and only for the six listed tags; any other chip subtype,
 * other tag or null receiver gives null.
 */
internal fun ChipCardModel?.toMediaFilter(): MediaFilter? {
    return when (this) {
        is ChipCardFilter -> when (this.tag) {
            Filter.Photos -> MediaFilter.Photos
            Filter.Videos -> MediaFilter.Videos
            Filter.Audios -> MediaFilter.Audios
            Filter.Documents -> MediaFilter.Documents
            Filter.Links -> MediaFilter.Links
            Filter.None -> MediaFilter.None
            else -> null
        }
        else -> null
    }
}

internal fun MediaFilter?.toChipCardModel(): ChipCardFilter? {
    // A null receiver is treated as None, which reaches the else branch and returns null. Each
    // other call builds a new chip with its own string and icon resources.
    return when (this ?: MediaFilter.None) {
        MediaFilter.Photos -> ChipCardFilter(Filter.Photos, R.string.chip_photos, R.drawable.ic_pictures)
        MediaFilter.Videos -> ChipCardFilter(Filter.Videos, R.string.chip_videos, R.drawable.ic_videos)
        MediaFilter.Audios -> ChipCardFilter(Filter.Audios, R.string.chip_voices, R.drawable.ic_song)
        MediaFilter.Documents -> ChipCardFilter(Filter.Documents, R.string.chip_files, R.drawable.ic_page)
        MediaFilter.Links -> ChipCardFilter(Filter.Links, R.string.chip_links, R.drawable.ic_link)
        else -> null
    }
}

// Maps a message content type to its media filter
internal fun Int.toMediaFilter(): MediaFilter? {
    // Several codes share one filter: 1 and 10 both give Photos. An unlisted code such as 4 gives
    // null.
    return when (this) {
        1,
        10,
        -> MediaFilter.Photos
        2 -> MediaFilter.Videos
        3,
        15,
        17,
        -> MediaFilter.Audios
        5,
        7,
        9,
        14,
        16,
        -> MediaFilter.Documents
        12 -> MediaFilter.Links
        else -> null
    }
}
