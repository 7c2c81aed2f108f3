package com.dormeren.smartms.contact.viewModel

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

/**
 * Comparator class to compare contact displays names
 */
class ContactDisplayNameComparator : Comparator<STWSingleContact> {
    /**
     * Orders contacts by display name with kotlin.comparisons.compareValues (a null name sorts first).
     */
    override fun compare(
        contact1: STWSingleContact,
        contact2: STWSingleContact,
    ): Int = compareValues(contact1.displayName, contact2.displayName)
}
