/*
 * Holds one SIP message request together with its attachment and message ids and optional
 * encrypted attachment bytes. equals and hashCode are written by hand so that byte arrays with the
 * same content count as equal.
 */
package app.messaging2

import multipart.MultipartContent
import org.json.JSONObject
import gov.nist.javax.sip.header.ContentType

data class MsgSipRequestModel(
    val header : LinkedHashMap<String, String>,
    val body : JSONObject,
    val contentTypeHeader: ContentType?,
    val requestType : Int,
    val multipartContent: MultipartContent?,
    val attachmentId : Int?,
    val messageId : Int?,
    val messageUUID: String?,
    val cipherAttachment: ByteArray?,
) {
    // Compares the cipher attachment by content instead of by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgSipRequestModel) return false

        if (header != other.header) return false
        if (body != other.body) return false
        if (contentTypeHeader != other.contentTypeHeader) return false
        if (requestType != other.requestType) return false
        if (multipartContent != other.multipartContent) return false
        if (attachmentId != other.attachmentId) return false
        if (messageId != other.messageId) return false
        if (messageUUID != other.messageUUID) return false
        // Two null arrays are equal, and a null array never equals a non-null one. Arrays holding
        // the same bytes, such as two copies of [1, 2], are equal even when they are separate
        // objects.
        if (cipherAttachment != null) {
            if (other.cipherAttachment == null) return false
            if (!cipherAttachment.contentEquals(other.cipherAttachment)) return false
        } else if (other.cipherAttachment != null) return false

        return true
    }

    /**
     * Each field is folded in with the multiplier 31, and null fields add 0. For example, a result
     * of 10 followed by requestType 2 becomes 31 * 10 + 2 = 312.
     */
    override fun hashCode(): Int {
        var result = header.hashCode()
        result = 31 * result + body.hashCode()
        result = 31 * result + (contentTypeHeader?.hashCode() ?: 0)
        result = 31 * result + requestType
        result = 31 * result + (multipartContent?.hashCode() ?: 0)
        result = 31 * result + (attachmentId ?: 0)
        result = 31 * result + (messageId ?: 0)
        result = 31 * result + (messageUUID?.hashCode() ?: 0)
        // contentHashCode gives equal hashes for arrays with equal bytes, which keeps hashCode in
        // line with equals when models are used as map keys or set entries.
        result = 31 * result + (cipherAttachment?.contentHashCode() ?: 0)
        return result
    }
}
