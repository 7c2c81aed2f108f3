/*
 * Gets contact data from STWContactApi for the given context, logging the on/off duty check and
 * passing role-icon lookups straight through.
 */
package contact2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.data.item.RoleIconItem
import kotlinx.coroutines.flow.Flow

/**
 * a class for getting contact related data
 */
class ContactRepositoryImpl(override val context: Context): ContactRepository {

    /**
     * @return true if on/of duty is available
     */
    override fun isOnOffDutyAvailable(): Boolean {
        // The API is queried on every call with no caching, and the same value is logged and
        // returned.
        val onOffDutyAvailable = STWContactApi.isOnOffDutyAvailable(context)
        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactRepository", "isOnOffDutyAvailable"),
            "CONTACT",
            "isOnOffDutyAvailable : $onOffDutyAvailable")
        return onOffDutyAvailable
    }

    /**
     * The phone number list is passed on unchanged, and the emitted lists may contain null
     * entries.
     */
    override fun getRoleIconsByPhoneNumbersAsFlow(phoneNumbers: List<String>): Flow<List<RoleIconItem?>> =
        STWContactApi.getRoleIconsByPhoneNumbersAsFlow(phoneNumbers)
}
