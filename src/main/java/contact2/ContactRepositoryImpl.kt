package contact2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

/**
 * a class for getting contact related data
 */
class ContactRepositoryImpl(private val context: Context): ContactRepository {

    /**
     * @return true if on/of duty is available
     */
    fun isOnOffDutyAvailable(): Boolean {
        // Returns the value from STWContactApi unchanged; the log line only records it under the
        // CONTACT tag.
        val onOffDutyAvailable = STWContactApi.isOnOffDutyAvailable(context)
        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactRepository", "isOnOffDutyAvailable"),
            "CONTACT",
            "isOnOffDutyAvailable : $onOffDutyAvailable")
        return onOffDutyAvailable
    }
}
