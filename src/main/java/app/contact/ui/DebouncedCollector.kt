package app.contact.ui

import com.dormeren.smartms.contact.activity.MBGroupSelectionActivity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce

/**
 * Collects the search text flow debounced by one second.
 */
suspend fun collectDebounced(flow: Flow<String>, activity: MBGroupSelectionActivity) =
    flow.debounce(1000).collect { query -> activity.searchContacts(query) }
