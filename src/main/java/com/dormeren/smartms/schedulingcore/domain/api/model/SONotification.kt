/*
 * Holds one service order notification, starting unread unless read is given; the ACTION_
 * constants below are the codes defined for action.
 */
package com.dormeren.smartms.schedulingcore.domain.api.model

data class SONotification(
    val id: Long,
    val timestamp: Long,
    val serviceOrderId: Long,
    val serviceOrderName: String?,
    val action: Int,
    val read: Boolean = false
) {
    companion object {
        const val ACTION_RECEIVED = 1
        const val ACTION_UPDATED = 2
        const val ACTION_COMPLETED = 3
        const val ACTION_CANCELED = 4
    }
}
