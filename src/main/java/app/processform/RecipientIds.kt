package app.processform

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber

/**
 * The contacts picked for a process (the contact picker's "selected_contacts") as the recipient
 * strings ProcessFormModelView.saveProcess takes, in the form RecipientModel.parse reads back: a
 * group gives "group:<groupId>", a subscriber "<internationalNumber>@<fqdn>" (just the number when
 * its phone has no fqdn). Contacts of any other kind, or a subscriber without a phone, are left
 * out: they cannot be process recipients.
 */
fun toRecipientIds(contacts: List<*>?): List<String>? = contacts?.mapNotNull { contact ->
    when (contact) {
        is STWGroup -> "group:${contact.groupId}"
        is STWSubscriber -> contact.phone?.let { phone ->
            val fqdn = phone.fqdn
            if (fqdn.isNullOrEmpty()) phone.internationalNumber else "${phone.internationalNumber}@$fqdn"
        }
        else -> null
    }
}
