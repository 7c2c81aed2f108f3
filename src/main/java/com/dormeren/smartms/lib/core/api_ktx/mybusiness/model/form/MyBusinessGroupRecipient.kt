/*
 * A group recipient with a numeric id and an optional display name; equality compares groupId
 * only.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

data class MyBusinessGroupRecipient(
        var groupId: Long,
        var groupName: String?
) : RecipientModel() {
    override fun equals(other: Any?): Boolean {
        return other is MyBusinessGroupRecipient && groupId == other.groupId
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
