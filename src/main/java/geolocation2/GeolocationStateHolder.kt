package geolocation2

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The current user's operational status as geolocation and beacon reports send it
 * ("{code}-{label}", "null" while unknown): the status screen / status update sets [stateHolder]
 * when the user's status changes.
 */
object GeolocationStateHolder {
    @JvmStatic
    val stateHolder: MutableStateFlow<STWOperationalStatus?> = MutableStateFlow(null)
}
