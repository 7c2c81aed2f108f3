/*
 * Carries three columns of a Room query result (read-receipt flag, message uuid and sender number)
 * and is not a table entity itself.
 */
package app.data.entity

import androidx.room.ColumnInfo

data class MsgIdAndSender(
    @ColumnInfo(name = "request_read_receipt")
    val requestReadReceipt: Long,

    @ColumnInfo(name = "uuid")
    val uuid: String,

    @ColumnInfo(name = "sender_number")
    val senderNumber: String

) {
    // Hashes uuid, sender number, then read-receipt flag, in that order.
    override fun hashCode(): Int {
        // Hashes the same three properties that the generated equals compares, so equal instances
        // always get equal hash codes.
        return (uuid.hashCode() * 31 + senderNumber.hashCode()) * 31 + requestReadReceipt.hashCode()
    }

    override fun toString(): String {
        return "MsgIdAndSender(uuid=${uuid}, sender_number=${senderNumber}, request_read_receipt=${requestReadReceipt})"
    }
}
