package com.dormeren.smartms.lib.core.api_ktx.contact.model

/**
 * Which members of a user group a My Business group count covers (STWContactApi.getGroupCountLive).
 * PERSONAL_OR_MEMBER: every person of the group, a personal contact of the user or a member of its
 * organization alike (its single contacts), and none of its sub-groups.
 */
enum class MBUserGroupMembershipType {
    PERSONAL_OR_MEMBER;

    /** Whether [contact], a member of the group, is counted. */
    fun covers(contact: STWContact): Boolean = contact is STWSingleContact
}
