package contact

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber

/**
 * The phones of a contact: a subscriber's one phone as a list, an external contact's phones, and
 * null for a null contact or any other kind (the same rule as hasMobilePhone in app.config3).
 */
fun getPhones2(contact: STWSingleContact?): List<STWPhone>? {
    if (contact == null) {
        STWLoggerHelper.LOGGER.w(Pair.create("ContactUtilKt", "getContactPhones"), "VIDEO_STREAMING", "contact is null")
        return null
    }
    return when (contact) {
        is STWSubscriber -> contact.phone?.let { listOf(it) } ?: emptyList()
        is STWExternalContact -> contact.phones
        else -> {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactUtilKt", "getContactPhones"), "VIDEO_STREAMING", "contact is not valid")
            null
        }
    }
}
