/*
 * Answers whether a contact is clickable by passing each call on to the given ContactFragment.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class ClickableContactPredicate(private val contactFragment: ContactFragment) : (STWContact) -> Boolean {
    override fun invoke(contact: STWContact) = contactFragment.isContactClickable(contact)
}
