/*
 * Holds a call participant; only identifier is required, the name fields default to null and type
 * to 4.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.model

data class VoipParticipant(
    val identifier: String,
    val fqdn: String? = null,
    val alias: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val displayName: String? = null,
    val type: Int = 4
)
