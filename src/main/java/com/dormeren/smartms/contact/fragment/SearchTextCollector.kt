package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import kotlinx.coroutines.flow.FlowCollector

/**
 * This is used for collecting debounced search request
 */
class SearchTextCollector constructor(private val fragment: ContactFragment) : FlowCollector<String> {
    /**
     * Runs once per debounced value, so the fragment sees only settled search text rather than
     * every keystroke.
     */
    override suspend fun emit(value: String) {
        fragment.handleSearch(value)
    }
}
