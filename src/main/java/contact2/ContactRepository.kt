package contact2

import android.content.Context
import com.dormeren.smartms.lib.core.data.item.RoleIconItem
import kotlinx.coroutines.flow.Flow

/** The contact data the map view models read (ContactRepositoryImpl). */
interface ContactRepository {
    val context: Context

    fun isOnOffDutyAvailable(): Boolean

    /** The role icons of the contacts with these numbers, as they change. */
    fun getRoleIconsByPhoneNumbersAsFlow(phoneNumbers: List<String>): Flow<List<RoleIconItem?>>
}
