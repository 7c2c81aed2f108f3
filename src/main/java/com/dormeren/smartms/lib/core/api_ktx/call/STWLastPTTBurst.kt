/*
 * Immutable value describing one PTT burst; sessionId, both times and fileName are required, while
 * every floor-owner field and displayName may be null.
 */
package com.dormeren.smartms.lib.core.api_ktx.call

data class STWLastPTTBurst(
    val sessionId: String,
    val burstStartTime: Long,
    val floorOwnerInternationalNumber: String?,
    val floorOwnerFN: String?,
    val floorOwnerLN: String?,
    val floorOwnerAlias: String?,
    val displayName: String?,
    val burstDuration: Long,
    val fileName: String
)
