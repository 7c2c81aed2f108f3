/*
 * Looks up a stored operational status by the given id as server id, returning null when no row
 * matches.
 */
package app.status2

import app.status.OperationalStatus
import app.valviro.state.OperationalStatusDBHelper

internal suspend fun timedSuspendAction(savedCallId: Long): OperationalStatus? {
    val savedCallEntity = OperationalStatusDBHelper.getOperationalStatusByServerId(savedCallId)
    return savedCallEntity
}
