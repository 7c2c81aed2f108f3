/*
 * Converts a ThreadItem into a ThreadEntity and returns null for a null item. All fields go
 * positionally into one constructor call. Booleans and int flags become 1L or 0L, except
 * isOnlyAvailableRecipient, which uses 1L or 2L. Coded ints are widened to Long, with unknown
 * codes folded into a fallback. The id is applied afterwards as priority.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import app.data.entity.ThreadEntity
import com.dormeren.smartms.lib.core.data.item.ThreadItem

object ConversationMapper {

    fun toThreadEntity(threadItem: ThreadItem?): ThreadEntity? {
        return threadItem?.let {
            // Arguments are positional, so their order must track the ThreadEntity constructor;
            // swapping two of the same type still compiles but fills the wrong fields. A null date
            // becomes an empty string.
            ThreadEntity(
                threadItem.systemThreadId?.toLong(),
                threadItem.threadUuid,
                threadItem.lastMessageId,
                threadItem.lastMessageMgmId,
                threadItem.recipientIds,
                threadItem.groupContactIds,
                threadItem.date ?: "",
                threadItem.mgmDate,
                when (threadItem.failedType) {
                    // failedType 0 and 1 pass through; any other value, for example 5 or -1, is
                    // stored as 2L.
                    0 -> {
                        0L
                    }
                    1 -> {
                        1L
                    }
                    else -> {
                        2L
                    }
                },
                if (threadItem.hasDraft()) 1L else 0L,
                threadItem.unreadCount.toLong(),
                threadItem.unreadMgmCount.toLong(),
                threadItem.groupId,
                threadItem.groupName,
                when (threadItem.threadType) {
                    // threadType keeps 0 and 1 and folds every other value into 2L, so 9 is stored
                    // as 2L.
                    0 -> {
                        0L
                    }
                    1 -> {
                        1L
                    }
                    else -> {
                        2L
                    }
                },
                if (threadItem.isActiveGroup) 1L else 0L,
                if (threadItem.isBusiness == 1) 1L else 0L,
                if (threadItem.owner == 1) 1L else 0L,
                threadItem.sharedChannelID,
                threadItem.serverConversationId,
                if (threadItem.hasMoreMessages() == 1) 1L else 0L,
                when (threadItem.emergencyAlertState) {
                    // emergencyAlertState is compared with Long literals; 1L to 4L map to the
                    // EmergencyAlertState constant of the same number, and anything else, such as
                    // 7L, becomes ALERT_STATE_DEFAULT.
                    1L -> {
                        EmergencyAlertState.ALERT_STATE_PENDING.toLong()
                    }
                    2L -> {
                        EmergencyAlertState.ALERT_STATE_PENDING_CANCELED.toLong()
                    }
                    3L -> {
                        EmergencyAlertState.ALERT_STATE_ALERT_MODE_ON.toLong()
                    }
                    4L -> {
                        EmergencyAlertState.ALERT_STATE_ALERT_MODE_OFF.toLong()
                    }
                    else -> {
                        EmergencyAlertState.ALERT_STATE_DEFAULT.toLong()
                    }
                },
                when (threadItem.emergencyAlertLevel) {
                    // Unlike the other coded fields, an unknown emergency level, including 0,
                    // yields null instead of a default value.
                    1 -> {
                        EmergencyLevel.CRITICAL.toLong()
                    }
                    2 -> {
                        EmergencyLevel.SEVERE.toLong()
                    }
                    3 -> {
                        EmergencyLevel.URGENT.toLong()
                    }
                    4 -> {
                        EmergencyLevel.CUSTOM.toLong()
                    }
                    else -> null
                },
                threadItem.threadParticipantName,
                threadItem.processTemplateIcon,
                if (threadItem.isOnlyAvailableRecipient) 1L else 2L,
                when (threadItem.threadCallType) {
                    // threadCallType keeps 0 and 1, but any other value becomes -1L rather than
                    // 2L.
                    0 -> {
                        0L
                    }
                    1 -> {
                        1L
                    }
                    else -> {
                        -1L
                    }
                },
                threadItem.addedUsers,
                when (threadItem.alertType) {
                    // alertType keeps 1 through 4 and stores 0L for anything else, so 0, 5 or a
                    // negative value all read back as 0L.
                    1 -> {
                        1L
                    }
                    2 -> {
                        2L
                    }
                    3 -> {
                        3L
                    }
                    4 -> {
                        4L
                    }
                    else -> {
                        0L
                    }
                },
                threadItem.alerterNumber,
                if (threadItem.isCallInProgress) 1L else 0L,
                threadItem.adminInitiator,
                threadItem.regularAdmin,
                if (threadItem.isAudioConferenceCallInProgress) 1L else 0L,
                if (threadItem.isClosedGroup) 1L else 0L,
                if (threadItem.isHidden) 1L else 0L,
                if (threadItem.isBroadcastGroupCall) 1L else 0L,
                if (threadItem.broadcastGroupCallInitiator) 1L else 0L,
                if (threadItem.isLargeConversationGroup) 1L else 0L,
                if (threadItem.isFavorite) 1L else 0L,
                if (threadItem.isMuted) 1L else 0L
            ).apply {
                // The id string becomes priority only when it is non-empty; null or empty leaves
                // the entity's own default, and non-numeric text makes toInt throw
                // NumberFormatException.
                if (threadItem.id?.isNotEmpty() == true) {
                    priority = threadItem.id?.toInt()
                }
            }
        }
    }
}
