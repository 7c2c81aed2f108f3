/*
 * Reasons a floor can be revoked, carried by FloorControlStatus.FloorRevoke.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

enum class FloorRevokeReason {
    MEDIA_BURST_TOO_LONG,
    PREEMPTED
}
