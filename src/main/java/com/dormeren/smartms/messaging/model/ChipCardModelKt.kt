/*
 * Helpers that check chips for the Unread filter and turn chip lists into filter-only lists or
 * text lists.
 */
package com.dormeren.smartms.messaging.model

fun ChipCardModel?.isUnread(): Boolean {
    return when(this) {
        is ChipCardModel.ChipCardFilter -> tag == Filter.Unread
        else -> false
    }
}

fun ChipCardModel.text(): String {
    return when(this) {
        is ChipCardModel.ChipCardFilter -> tag.name
        is ChipCardModel.ChipCardSuggestion -> suggest
    }
}

fun List<ChipCardModel>?.toChipCardFilter(): List<ChipCardModel.ChipCardFilter>? {
    // A null or empty list gives null, while a list of only suggestions gives an empty list.
    return this?.takeIf { it.isNotEmpty() }?.mapNotNull { if (it is ChipCardModel.ChipCardFilter) it else null }
}

fun List<ChipCardModel>?.toStringList(): List<String>? {
    // Filter chips give their enum name, such as Unread, not their label resource.
    return this?.takeIf { it.isNotEmpty() }?.map { it.text() }
}
