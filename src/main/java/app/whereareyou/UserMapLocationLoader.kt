/*
 * Builds the user's own map location by combining their contact flow with the emergency level of
 * the view model's phone number, and sends each result to UserMapLocationCollector. collect
 * suspends while the flows stay active. If the contact API gives no flow, it logs a warning and
 * returns at once.
 */
package app.whereareyou

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

class UserMapLocationLoader(
    private val context: Context,
    private val viewModel: BaseMapViewModel
) {
    suspend fun collect() {
        val myContactFlow = STWContactApi.getMyContactAsFlow(viewModel.contactRepository.context)
            ?.filterNotNull()
        if (myContactFlow == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("BaseMapViewModel", "getUserMapLocation"),
                "GEOLOCATION",
                "my contact is null"
            )
            return
        }
        // onStart sits after map, so its 0 reaches combine as the level itself and is not passed
        // through getEmergencyLevel.
        val emergencyLevelFlow = STWEmergencyApi.getCurrentEmergencyLevelByInternationalNumbersAsFlow(listOf(viewModel.phoneNumber.value))
            .map { viewModel.getEmergencyLevel(it) }
            // Emits 0 first so combine can produce a location before any emergency level arrives.
            .onStart { ZeroEmitterContinuation().emit(this) }
        // collectLatest cancels a collector emit still running when a newer combined location
        // arrives.
        myContactFlow.combine(emergencyLevelFlow) { myContact, emergencyLevel ->
            viewModel.toMapLocation(context, myContact, emergencyLevel)
        }.collectLatest(UserMapLocationCollector(viewModel)::emit)
    }

}
