package com.dormeren.smartms.messaging.viewmodel

/**
 * Models the message pager UI state
 *
 * @property isMessageAckAllowed whether the message ACK feature is allowed.
 */
data class MessagePagerUIState(
    val isMessageAckAllowed: Boolean = false
)
