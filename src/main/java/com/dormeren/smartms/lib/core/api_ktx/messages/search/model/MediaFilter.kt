/*
 * Lists the media categories a message search can be narrowed to, each with a name and
 * description; None applies no filter.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.search.model

enum class MediaFilter(val filterName: String, val description: String) {
    None("None", "No filter"),
    Photos("Photos", "Search by photos"),
    Videos("Videos", "Search by videos"),
    Audios("Audios", "Search by audios"),
    Documents("Documents", "Search by documents"),
    Links("Links", "Search by links")
}
