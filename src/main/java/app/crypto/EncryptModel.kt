/*
 * Holds one encryption result. Its members override equals, hashCode and toString so that the byte
 * array is compared, hashed and printed by content, not by reference.
 */
package app.crypto

data class EncryptModel (
    val cipherText       : String?    = null,
    val cipherAttachment : ByteArray? = null,
    val uuid             : String,
    val iMessage         : String,
    val keyId            : String?    = null
)
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EncryptModel

        if (cipherText != other.cipherText) return false
        // Two null attachments are equal, while a null and a non-null one never are. Two arrays
        // match only when they hold the same bytes in the same order.
        if (cipherAttachment != null)
        {
            if (other.cipherAttachment == null) return false
            if (!cipherAttachment.contentEquals(other.cipherAttachment)) return false
        }
        else if (other.cipherAttachment != null) return false
        if (uuid               != other.uuid) return false
        if (iMessage           != other.iMessage) return false
        if (keyId              != other.keyId) return false

        return true
    }

    override fun hashCode(): Int
    {
        var resolveValue : Int = cipherText?.hashCode() ?: 0
        // contentHashCode keeps hashCode consistent with equals, because equal byte contents give
        // equal hashes.
        resolveValue = 31 * resolveValue + (cipherAttachment?.contentHashCode() ?: 0)
        resolveValue = 31 * resolveValue + uuid.hashCode()
        resolveValue = 31 * resolveValue + iMessage.hashCode()
        resolveValue = 31 * resolveValue + (keyId?.hashCode() ?: 0)
        return resolveValue
    }

    override fun toString(): String {
        // A null attachment prints as null, and any other as a bracketed list of signed byte
        // values.
        return "EncryptModel(cipherText=$cipherText, " +
                "cipherAttachment=${cipherAttachment.contentToString()}, " +
                "uuid=$uuid, " +
                "iMessage=$iMessage, " +
                "keyId=$keyId)"
    }

}
