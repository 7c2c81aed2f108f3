package mybusiness.settings

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessGroupRecipient
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessSingleRecipient
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel

/**
 * Recipient lists of a process form as the identifier texts the contact selection screen reads
 * back (the form RecipientModel.parse takes).
 */
object ListConverter {

    /** "group:<id>" for a group, "<number>@<fqdn>" (the number alone without fqdn) for a single recipient; null for no list. */
    @JvmStatic
    fun toIdentifiers(recipients: List<RecipientModel?>?): Array<String>? =
        recipients?.mapNotNull { recipient ->
            when (recipient) {
                is MyBusinessGroupRecipient -> "group:" + recipient.groupId
                is MyBusinessSingleRecipient ->
                    if (recipient.fqdn.isNullOrEmpty()) recipient.internationalNumber
                    else recipient.internationalNumber + "@" + recipient.fqdn
                else -> null
            }
        }?.toTypedArray()
}
