/*
 * Maps one row of the Room messages table: a message's text, its thread and attachment references,
 * dates, box and type codes, and many nullable flag and recipient columns. The primary constructor
 * lists every column that is set at construction. The secondary constructor builds a message that
 * has not been stored yet, so it leaves the id and several optional columns empty. Fields declared
 * var can be changed in place and written back by an update, while val fields keep the value they
 * were loaded or built with. Two more columns are declared in the class body rather than in the
 * constructor.
 */
package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "messages", indices = [Index(value = ["system_message_id"], unique = true)])
data class MessageEntity(

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "system_message_id")
    val systemMessageId: Int? = null,

    @ColumnInfo(name = "ref_thread_id")
    val refThreadId: Int?,

    @ColumnInfo(name = "ref_attachment_id")
    var refAttachmentId: Int? = null,

    @ColumnInfo(name = "sub")
    val sub: String? = null,

    @ColumnInfo(name = "body")
    var body: String? = null,

    @ColumnInfo(name = "box_type")
    var boxType: Long,

    @ColumnInfo(name = "local_date")
    var localDate: String,

    @ColumnInfo(name = "server_date")
    var serverDate: String?,

    @ColumnInfo(name = "fallback_uuid")
    val fallbackUuid: String? = null,

    @ColumnInfo(name = "message_type")
    var messageType: Long,

    @ColumnInfo(name = "read")
    var read: Long,

    @ColumnInfo(name = "forward")
    val forward: Long,

    @ColumnInfo(name = "uuid")
    val uuid: String?,

    @ColumnInfo(name = "hidden")
    val hidden: Long,

    @ColumnInfo(name = "voip_box_type")
    val voipBoxType: Long?,

    @ColumnInfo(name = "group_added_users")
    var groupAddedUsers: String?,

    @ColumnInfo(name = "call_count")
    var callCount: Int?,

    @ColumnInfo(name = "server_message_id")
    var serverMessageId: Long? = null,

    @ColumnInfo(name = "emergency_alert_level")
    val emergencyAlertLevel: Long?,

    @ColumnInfo(name = "was_emergency_alert_acknowledged")
    var wasEmergencyAlertAcknowledged: Long?,

    @ColumnInfo(name = "hide_reason")
    val hideReason: Long?,

    @ColumnInfo(name = "bearer")
    val bearer: Long?,

    @ColumnInfo(name = "message_subtype")
    val messageSubtype: Long?,

    @ColumnInfo(name = "localized_content")
    val localizedContent: String? = null,

    @ColumnInfo(name = "requires_ack")
    var requiresAck: Long?,

    @ColumnInfo(name = "device_tilt_angle")
    val deviceTiltAngle: Long? = null,

    @ColumnInfo(name = "message_extra")
    val messageExtra: String? = null,

    @ColumnInfo(name = "request_read_receipt")
    var requestReadReceipt: Long?,

    @ColumnInfo(name = "single_recipients")
    val singleRecipients: String?,

    @ColumnInfo(name = "group_recipients")
    val groupRecipients: String?,

    @ColumnInfo(name = "call_session_Id")
    val callSessionId: String?,

    @ColumnInfo(name = "ack_sent")
    var ackSent: Long?,

    @ColumnInfo(name = "sender_number")
    var senderNumber: String?,

    @ColumnInfo(name = "impacted_user_phone_number")
    val impactedUserPhoneNumber: String?,

    @ColumnInfo(name = "impacted_group_id")
    val impactedGroupId: Long?,

    var deletedType: Int

) {

    // Because it is declared in the body, it is left out of the generated equals, hashCode, copy
    // and componentN functions. As a result, copy() always yields retryCount null and status 0,
    // whatever the source held. It has neither @ColumnInfo nor @Ignore, so Room maps it to a
    // column named retryCount.
    var retryCount: Int? = null

    /**
     * Status of the message; the messaging code sends a delete-for-everyone request and cancels the
     * message notification only for status 2. A class-body member like retryCount, so no
     * constructor call changes; its column is added to `messages` by the schema migration.
     */
    @ColumnInfo(name = "status")
    var status: Long = 0

    // Convenience constructor for new messages: id, sub, fallback uuid, server message id,
    // acknowledgement flag, localized content, tilt angle and extra are null, read is 1 and
    // deletedType is 0 unless given. Note callCount defaults to 0 here but has no default in the primary
    // constructor.
    constructor(
        refThreadId: Int?,
        refAttachmentId: Int? = null,
        body: String? = null,
        boxType: Long,
        localDate: String,
        serverDate: String?,
        messageType: Long,
        forward: Long,
        uuid: String? = null,
        hidden: Long,
        voipBoxType: Long? = null,
        groupAddedUsers: String? = null,
        callCount: Int? = 0,
        emergencyAlertLevel: Long? = null,
        hideReason: Long? = null,
        bearer: Long? = null,
        messageSubtype: Long? = null,
        requiresAck: Long? = null,
        requestReadReceipt: Long? = null,
        singleRecipients: String? = null,
        groupRecipients: String? = null,
        callSessionId: String? = null,
        ackSent: Long? = null,
        senderNumber: String? = null,
        impactedUserPhoneNumber: String? = null,
        impactedGroupId: Long? = null,
        deletedType: Int = 0,
    ) : this(
        null,
        refThreadId,
        refAttachmentId,
        null,
        body, boxType,
        localDate, serverDate,
        null,
        messageType,
        1,
        forward, uuid,
        hidden, voipBoxType,
        groupAddedUsers, callCount, null,
        emergencyAlertLevel, null,
        hideReason, bearer, messageSubtype,
        null, requiresAck,
        null, null,
        requestReadReceipt,
        singleRecipients,
        groupRecipients,
        callSessionId,
        ackSent,
        senderNumber,
        impactedUserPhoneNumber,
        impactedGroupId, deletedType
    )


    // Prints each constructor property under its column name, except deletedType, which keeps its
    // property name. retryCount and status are not printed, while body, sender number, recipient
    // and phone values appear in full.
    override fun toString(): String {
        return "MessageEntity(system_message_id=$systemMessageId, ref_thread_id=$refThreadId, ref_attachment_id=$refAttachmentId, sub=$sub, body=$body, box_type=$boxType, local_date=$localDate, server_date=$serverDate, fallback_uuid=$fallbackUuid, message_type=$messageType, read=$read, forward=$forward, uuid=$uuid, hidden=$hidden, voip_box_type=$voipBoxType, group_added_users=$groupAddedUsers, call_count=$callCount, server_message_id=$serverMessageId, emergency_alert_level=$emergencyAlertLevel, was_emergency_alert_acknowledged=$wasEmergencyAlertAcknowledged, hide_reason=$hideReason, bearer=$bearer, message_subtype=$messageSubtype, localized_content=$localizedContent, requires_ack=$requiresAck, device_tilt_angle=$deviceTiltAngle, message_extra=$messageExtra, request_read_receipt=$requestReadReceipt, single_recipients=$singleRecipients, group_recipients=$groupRecipients, call_session_Id=$callSessionId, ack_sent=$ackSent, sender_number=$senderNumber, impacted_user_phone_number=$impactedUserPhoneNumber, impacted_group_id=$impactedGroupId, deletedType=$deletedType)"
    }

}
