package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone

/** Key identifying a phone recipient added to a conversation, as number@fqdn */
fun STWPhone.toRecipientDraftKey(): String {
    // Example: number 100 and fqdn f1 give "100@f1".
    return "$internationalNumber@$fqdn"
}
