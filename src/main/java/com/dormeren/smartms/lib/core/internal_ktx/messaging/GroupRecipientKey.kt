package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup

/** Key identifying a group recipient added to a conversation */
fun STWGroup.toRecipientDraftKey(): String {
    // Example: groupId 42 gives "group:42".
    return "group:${this.groupId}"
}
