/*
 * Dispatches an action on a service order to one of the work routines. Each routine runs on the IO
 * dispatcher, so the caller suspends until that routine finishes.
 */
package app.scheduling

import app.entity.ServiceOrderEntity
import app.scheduling.work.CompletedStatusSuspend
import app.scheduling.work.CountSyncedSuspend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Action 0 and every value other than 1 both run CountSyncedSuspend, differing only in the last
 * argument, 1 versus 2; for example, action 5 takes the else branch with 2.
 */
suspend fun orderAction(api: SchedulingApiImpl, entity: ServiceOrderEntity, action: Int) {
    when (action) {
        0 -> {
            withContext(Dispatchers.IO, CountSyncedSuspend(api.repository, entity.serverId, null, 1) as suspend CoroutineScope.() -> Any?)
        }
        1 -> {
            withContext(Dispatchers.IO, CompletedStatusSuspend(api.repository, entity.serverId, null) as suspend CoroutineScope.() -> Any?)
        }
        else -> {
            withContext(Dispatchers.IO, CountSyncedSuspend(api.repository, entity.serverId, null, 2) as suspend CoroutineScope.() -> Any?)
        }
    }
}
