package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce

/**
 * This is used for collecting requested search text by user
 */
class SearchTypingCollector(
    private val typingFlow: Flow<String>,
    private val fragment: ContactFragment
) {
    suspend fun collectSearch() {
        // Only the last value held still for 1000 ms is passed on; a value typed within that
        // second replaces the pending one.
        typingFlow.debounce(1000L).collect(SearchTextCollector(fragment))
    }
}
