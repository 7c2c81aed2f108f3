package com.dormeren.smartms.lib.core.data.db.room.dao

import android.database.Cursor
import app.data.entity.ThreadEntity

/**
 * Reads the threads row under the cursor; each column goes to the property the insert adapter
 * (MultiTableInsertAdapter kind 16) binds at the same position.
 */
internal fun readThreadRow(c: Cursor): ThreadEntity =
    ThreadEntity(
        systemThreadId = opt(c, "system_thread_id") { c.getLong(it) },
        threadUuid = opt(c, "thread_uuid") { c.getString(it) },
        lastMessageId = c.getLong(c.getColumnIndexOrThrow("last_message_id")),
        lastMgmMessageId = opt(c, "last_mgm_message_id") { c.getLong(it) },
        recipientIds = opt(c, "recipient_ids") { c.getString(it) },
        groupContactIds = opt(c, "group_contact_ids") { c.getString(it) },
        date = c.getString(c.getColumnIndexOrThrow("date")),
        mgmDate = opt(c, "mgm_date") { c.getString(it) },
        failedType = c.getLong(c.getColumnIndexOrThrow("failed_type")),
        hasDraft = c.getLong(c.getColumnIndexOrThrow("has_draft")),
        unreadCount = c.getLong(c.getColumnIndexOrThrow("unread_count")),
        unreadMgmCount = c.getLong(c.getColumnIndexOrThrow("unread_mgm_count")),
        groupId = opt(c, "group_id") { c.getString(it) },
        groupName = opt(c, "group_name") { c.getString(it) },
        threadType = c.getLong(c.getColumnIndexOrThrow("thread_type")),
        activeGroup = opt(c, "active_group") { c.getLong(it) },
        isBusiness = c.getLong(c.getColumnIndexOrThrow("is_business")),
        owner = c.getLong(c.getColumnIndexOrThrow("owner")),
        sharedChannelID = opt(c, "composed_avatar") { c.getString(it) },
        serverConversationId = opt(c, "server_conversation_id") { c.getString(it) },
        hasMoreMessages = c.getLong(c.getColumnIndexOrThrow("has_more_messages")),
        emergencyAlertState = c.getLong(c.getColumnIndexOrThrow("emergency_alert_state")),
        emergencyAlertLevel = opt(c, "emergency_alert_level") { c.getLong(it) },
        threadParticipantsName = opt(c, "thread_participants_name") { c.getString(it) },
        processTemplateIcon = opt(c, "process_template_icon") { c.getString(it) },
        availableOnlyRecipient = c.getLong(c.getColumnIndexOrThrow("available_only_recipient")),
        callOut = c.getLong(c.getColumnIndexOrThrow("call_out")),
        groupAddedUsers = opt(c, "group_added_users") { c.getString(it) },
        alertType = opt(c, "alert_type") { c.getLong(it) },
        alerterNumber = opt(c, "alerter_number") { c.getString(it) },
        callInProgress = c.getLong(c.getColumnIndexOrThrow("call_in_progress")),
        adminInitiator = opt(c, "admin_initiator") { c.getString(it) },
        regularAdmins = opt(c, "regular_admins") { c.getString(it) },
        audioConferenceInProgress = c.getLong(c.getColumnIndexOrThrow("audio_conference_in_progress")),
        isClosed = c.getLong(c.getColumnIndexOrThrow("is_closed")),
        hidden = c.getLong(c.getColumnIndexOrThrow("hidden")),
        broadcastGroupCall = c.getLong(c.getColumnIndexOrThrow("broadcast_group_call")),
        broadcastCallInitiator = opt(c, "broadcast_call_initiator") { c.getLong(it) },
        largeConversationGroup = c.getLong(c.getColumnIndexOrThrow("large_conversation_group")),
        isFavorite = c.getLong(c.getColumnIndexOrThrow("favorite")),
        isMuted = c.getLong(c.getColumnIndexOrThrow("muted"))
    ) .also {
        it.id = opt(c, "thread_id") { c.getInt(it) }
    }
