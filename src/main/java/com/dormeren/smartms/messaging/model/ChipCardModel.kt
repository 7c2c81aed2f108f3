/*
 * Models the chips in a chip bar as either free-text suggestions or filter chips tied to a Filter
 * value, and holds a preset list of filter chips. Each kind derives an id from its key and has
 * hand-written equality that also compares that id.
 */
package com.dormeren.smartms.messaging.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dormeren.smartms.R

sealed class ChipCardModel {

    data class ChipCardSuggestion(val suggest: String) : ChipCardModel() {
        /**
         * Derived from the text alone, so two suggestions with the same text always share an id.
         */
        val id: Int = suggest.hashCode()

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Compares exact runtime classes, so a suggestion never equals a filter chip.
            if (javaClass != other?.javaClass) return false

            other as ChipCardSuggestion

            if (suggest != other.suggest) return false
            return id == other.id
        }

        override fun hashCode(): Int {
            var result = suggest.hashCode()
            // Since id is the hash of suggest, equal suggestions always produce equal hashes.
            result = 31 * result + id
            return result
        }
    }

    data class ChipCardFilter(val tag: Filter, @StringRes val name: Int, @DrawableRes val image: Int? = null) : ChipCardModel() {
        /**
         * Enum hashCode is based on identity, so this id can differ between process runs.
         */
        val id: Int = tag.hashCode()

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ChipCardFilter

            if (tag != other.tag) return false
            if (name != other.name) return false
            if (image != other.image) return false
            return id == other.id
        }

        override fun hashCode(): Int {
            var result = tag.hashCode()
            result = 31 * result + name
            // A missing image hashes as 0, the same as an image resource id of 0.
            result = 31 * result + (image ?: 0)
            result = 31 * result + id
            return result
        }
    }


    companion object {
        /**
         * Covers every Filter except None, with Documents before Links, which is not the enum's
         * order.
         */
        val predefinedFilters = listOf(
            ChipCardFilter(Filter.Unread, R.string.unread_conversations_label, R.drawable.ic_check_double_white),
            ChipCardFilter(Filter.Photos, R.string.photo_label, R.drawable.ic_camera_white),
            ChipCardFilter(Filter.Videos, R.string.filter_videos, R.drawable.ic_videocam_white),
            ChipCardFilter(Filter.Audios, R.string.filter_audios, R.drawable.ic_mic_white),
            ChipCardFilter(Filter.Documents, R.string.filter_document, R.drawable.ic_align_left_white),
            ChipCardFilter(Filter.Links, R.string.link_label, R.drawable.ic_link_white),
        )

    }

}
