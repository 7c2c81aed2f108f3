/*
 * Loads data for one process stack, choosing by kind between a live database watch that suspends
 * for as long as it is collected and a one-time repository fetch whose result is returned.
 */
package app.business.process

import android.content.Context
import app.contact.mapping.ContactMappingCollector
import app.dispatch2.UiStateCollector
import app.flow.ProcessRepository
import database.DatabaseProvider
import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class ProcessStackLoader(
    private val kind: Int,
    private val stack: ProcessStackImpl,
    private val context: Context,
) {
    // kind 0 observes the stored process, any other kind fetches through the repository
    suspend operator fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // The query binds processUUID and keeps at most one row; map turns no row into
                // null and distinctUntilChanged drops repeats, so the collectors see only changes.
                DatabaseProvider.getDatabase(context).processDao()
                    .observeAsFlow(SimpleSQLiteQuery("SELECT * FROM process WHERE process_uuid = ? LIMIT 1", arrayOf<Any?>(stack.processUUID)))
                    .map { it.firstOrNull() }
                    .distinctUntilChanged()
                    .collect(ContactMappingCollector(UiStateCollector(stack, 4), context, 23))
                // Reached only when the flow ends.
                Unit
            }
            else -> ProcessRepository.fetchContactsAndGroups(context, stack.processUUID)
        }
    }
}
