/*
 * Binding hook for view holders of search results, taking the item, optional highlight text and an
 * interaction callback.
 */
package com.dormeren.smartms.messaging.interaction

import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.SearchResult

interface ItemViewHolderBind<T : SearchResult> {
    // Does nothing unless overridden
    fun bind(item: T, highlightText: String? = null, interaction: Interaction<T>) {}
}
