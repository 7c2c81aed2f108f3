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
    ) .also { thread ->
        thread.id = opt(c, "thread_id") { c.getInt(it) }
        // The messaging columns SchemaCallback.addMessagingColumns adds; a column not there (a
        // database not yet migrated) or null leaves the entity's default.
        thread.processId = optAdded(c, "process_id") { c.getString(it) }
        optAdded(c, "client_type") { c.getLong(it) }?.let { thread.clientType = it }
        optAdded(c, "restricted") { c.getLong(it) }?.let { thread.restricted = it }
        optAdded(c, "conversation_sub_type") { c.getLong(it) }?.let { thread.conversationSubType = it }
        optAdded(c, "invite_allowed") { c.getLong(it) }?.let { thread.inviteAllowed = it }
        optAdded(c, "in_active_list") { c.getLong(it) }?.let { thread.inActiveList = it }
        optAdded(c, "is_read_only") { c.getLong(it) }?.let { thread.isReadOnly = it }
        optAdded(c, "admin_only_posting") { c.getLong(it) }?.let { thread.adminOnlyPosting = it }
        optAdded(c, "is_admin") { c.getLong(it) }?.let { thread.isAdmin = it }
    }

/** Like [opt], for a column that may be missing from the cursor: null when absent or null. */
internal inline fun <T> optAdded(c: Cursor, column: String, read: (Int) -> T): T? =
    c.getColumnIndex(column).let { if (it < 0 || c.isNull(it)) null else read(it) }
