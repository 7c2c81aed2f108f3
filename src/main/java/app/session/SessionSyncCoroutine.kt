/*
 * Syncs a SyncSession. When itemCount is -1, it runs a permission-checked sync inside one database
 * transaction; otherwise it runs a count-based sync. Any Exception becomes an
 * OperationalStatusViewModel result instead of propagating.
 */
package app.session

import app.db.TableObserver
import app.message.db.SyncSession
import app.permission.PermissionChecker
import app.response.AutoResponseCollector
import app.response.OperationalStatusViewModel

internal suspend fun SyncSession.syncSession(request: PermissionChecker): AutoResponseCollector {
    // compareAndSet lets only the first caller register the table observer, even when calls run
    // concurrently.
    if (observer.registered.compareAndSet(false, true)) {
        db.invalidationTracker.addObserver(TableObserver(db.invalidationTracker, observer))
    }
    val count = itemCount.get()
    return try {
        if (count == -1) {
            db.transaction { syncWithPermissionCheck(request) }
        } else {
            SyncSession.sync(this, request, count)
        }
    } catch (e: Exception) {
        OperationalStatusViewModel(e)
    }
}
