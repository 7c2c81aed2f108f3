package com.dormeren.smartms.contact.activity

/**
 * Result keys of the contact pickers. VCardSearchActivityKt returns the picked contact (an
 * STWContact) under CONTACT_SELECTED with RESULT_OK.
 */
object ContactsActivityKt {
    const val CONTACT_SELECTED = "contact_selected"
}
