/*
 * Immutable record of one received request: group id, initiator's international number, reception
 * time and urgency flag.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model

data class STWRenvaVelRequestReceived(val groupId: String,
                                       val initiatorInternationalNumber: String,
                                       val receptionTime: Long,
                                       val isUrgent: Boolean)
