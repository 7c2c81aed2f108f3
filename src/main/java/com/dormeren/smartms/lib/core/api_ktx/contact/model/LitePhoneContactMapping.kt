package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.content.Context
import app.data.entity.LitePhoneWithContact

/**
 * The contact named by a message, from the light phone row read with it: a subscriber for contact
 * type 1, otherwise an external contact; a phone without a contact row gives an external contact
 * of the phone alone (the light form of app.util6's PhoneWithContact.toSingleContact).
 */
fun LitePhoneWithContact.toSTWSingleContact(context: Context): STWSingleContact {
    val liteContact = contact ?: return STWExternalContact(phone)
    return if (liteContact.contactType == 1) {
        STWSubscriber(context, liteContact, phone)
    } else {
        STWExternalContact(context, liteContact, phone)
    }
}
