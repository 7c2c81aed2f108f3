/*
 * Value holder for one system contact's name variants, sort key, photo and version, with equality
 * and hashing over all eight fields.
 */
package app.contacts4

import com.dormeren.smartms.lib.core.api_ktx.call.CallHelper

class SystemContactHolder(
    val systemContactId: String,
    val contactName: String,
    val firstName: String,
    val lastName: String,
    val normalizedName: String,
    val sortKey: String,
    val photoUri: String?,
    val version: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SystemContactHolder) {
            return false
        }
        val holder = other
        if (systemContactId != holder.systemContactId) {
            return false
        }
        if (contactName != holder.contactName) {
            return false
        }
        if (firstName != holder.firstName) {
            return false
        }
        if (lastName != holder.lastName) {
            return false
        }
        if (normalizedName != holder.normalizedName) {
            return false
        }
        if (sortKey != holder.sortKey) {
            return false
        }
        // photoUri is nullable; Kotlin's != treats two nulls as equal, so holders without photos
        // can still match.
        if (photoUri != holder.photoUri) {
            return false
        }
        return if (version != holder.version) {
            false
        } else true

    }

    override fun hashCode(): Int {
        // The partial hash starts from systemContactId's hash times 31 and folds in contactName,
        // firstName, lastName and normalizedName in that order, each through CallHelper.combine
        // with 31 as the last argument. The return then folds in sortKey, adds a photoUri term
        // that is 0 when photoUri is null, and finally folds in version.
        val partial =
            CallHelper.combine(normalizedName, CallHelper.combine(lastName, CallHelper.combine(firstName, CallHelper.combine(contactName, systemContactId.hashCode() * 31, 31), 31), 31), 31)
        // The four trailing always-null fields each add a factor of 31 (31^4 = 923521)
        return CallHelper.combine(
            version,
            (CallHelper.combine(
                sortKey,
                partial,
                31
            ) + if (photoUri != null) photoUri.hashCode() else 0) * 31,
            923521
        )
    }

    /**
     * companyName, position, email and website have no fields in this class and always print as
     * null.
     */
    override fun toString(): String {
        return StringBuilder("SystemContactHolder(systemContactId=").append(
            systemContactId
        )
            .append(", contactName=").append(contactName).append(", firstName=").append(firstName)
            .append(
                ", lastName="
            ).append(lastName).append(", normalizedName=").append(normalizedName).append(", sortKey=")
            .append(sortKey).append(", photoUri=").append(photoUri).append(", version=").append(
                version
            )
            .append(", companyName=").append(null as String?).append(
                ", position="
            ).append(null as String?).append(", email=null, website=null)").toString()
    }
}
