package com.dormeren.smartms.contact.fragment

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce

/**
 * This is used for collecting requested search text by user
 */
class SearchTypingCollector(
    private val typingFlow: Flow<String>,
    private val fragment: ContactFragmentKt
) {
    suspend fun collectSearch() {
        // Only the last value held still for 1000 ms is passed on; a value typed within that
        // second replaces the pending one.
        typingFlow.debounce(1000L).collect(SearchTextCollector(fragment))
    }
}
