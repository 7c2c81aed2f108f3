package com.dormeren.smartms.contact.viewModel

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import d.DeliveryReportMapper

/**
 * Comparator class to compare contact displays names
 */
class ContactDisplayNameComparator : Comparator<STWSingleContact> {
    /**
     * Orders contacts by display name through DeliveryReportMapper.compareValues.
     */
    override fun compare(
        contact1: STWSingleContact,
        contact2: STWSingleContact,
    ): Int = DeliveryReportMapper.compareValues(contact1.displayName, contact2.displayName)
}
