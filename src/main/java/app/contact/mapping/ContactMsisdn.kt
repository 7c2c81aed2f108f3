package app.contact.mapping

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber

/**
 * The international numbers (MSISDN) of a single contact: a subscriber's phone, or the phones of an
 * external or directory contact (the three kinds the call launchers read phones from). Null for a
 * group or any other contact.
 */
fun STWContact.extractMSISDN(): List<String>? {
    val phones: List<STWPhone>? = when (this) {
        is STWSubscriber -> phone?.let { listOf(it) }
        is STWExternalContact -> phones
        is STWContactDirectory -> phones
        else -> null
    }
    return phones?.map { it.internationalNumber }
}
