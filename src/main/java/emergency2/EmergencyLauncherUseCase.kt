/*
 * Starts emergency alerts and emergency calls through the emergency API. An alert start can be
 * followed by the ambient listening message. A call launch either updates the active call when the
 * active channel already has the emergency call type, or creates a new paged call session.
 */
package emergency2

import android.util.Pair
import app.teldania.TeldaNiaBackgroundBuilder
import app.call4.CallSessionFactory
import app.call4.PagedConversationParams
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi

object EmergencyLauncherUseCase {

    /**
     * Starts the emergency alert of this level; with withAmbient the emergency ambient listening
     * is launched with it once the alert is started.
     */
    suspend fun startEmergencyAlert(emergencyAlertLevel: Int, withAmbient: Boolean): ApiResult<Int> {
        LOGGER.d(
            Pair.create("EmergencyLauncherUseCase", "startEmergencyAlert"), "EMERGENCY",
            "start emergency alert $emergencyAlertLevel, ambient listening: $withAmbient"
        )
        val result = STWEmergencyApi.startEmergencyAlert(emergencyAlertLevel)
        // The ambient listening message is launched only after a successful start; the API result,
        // success or not, is returned unchanged to the caller.
        if (withAmbient && result is ApiResult.Success<*>) {
            launchAmbientListeningMessage()
        }
        return result
    }

    /**
     * Takes one of two paths depending on whether the active channel has the emergency call type;
     * only the second path uses teldaNiaBuilder.
     */
    suspend fun launchEmergencyCall(teldaNiaBuilder: TeldaNiaBackgroundBuilder) {
        LOGGER.d(
            Pair.create("EmergencyLauncherUseCase", "launchEmergencyCall"), "EMERGENCY",
            "init launch emergency call "
        )
        if (STWEmergencyApi.isActiveChannelEmergencyCallType()) {
            // When the current user has already raised the channel, nothing is changed and the
            // case is only logged.
            if (STWEmergencyApi.isExistRaisedChannelByCurrentUser())
                LOGGER.d(
                    Pair.create("EmergencyLauncherUseCase", "handleStartVoipSession"),
                    "EMERGENCY", "Already Exist raised channel by the current user"
                )
            else if (STWEmergencyApi.canRaiseChannelToEmergencyMode()) {
                val activeCall = STWCallManager.getInstance().activeCall
                // Without an active call, or when the channel cannot be raised, the method ends
                // with no call started or updated.
                if (activeCall != null) {
                    val implicitFloorRequest =
                        STWEmergencyApi.isAutomaticFloorControlForEmergencyAllowed()
                    // The floor request flag comes from the automatic floor control setting; the
                    // returned update result is only logged, not acted on.
                    val isCallUpdated = activeCall.updateCallParameter(true, implicitFloorRequest)
                    LOGGER.d(
                        Pair.create("EmergencyLauncherUseCase", "handleStartVoipSession"),
                        "EMERGENCY",
                        "isCallUpdated = $isCallUpdated - implicitFloorRequest = $implicitFloorRequest"
                    )
                }
            }
        } else {
            // Recipient type is 2 when channel-dependent emergency is allowed, otherwise 1. It is
            // passed with the fixed value 4 into the paged conversation parameters.
            val emergencyRecipientType =
                if (STWEmergencyApi.isChannelDependantEmergencyAllowed())
                    2 else 1
            LOGGER.d(
                Pair.create("EmergencyLauncherUseCase", "launchEmergencyCall"), "EMERGENCY",
                "emergency recipient type : $emergencyRecipientType"
            )
            val params = PagedConversationParams(
                4, emergencyRecipientType
            )
            LOGGER.d(
                Pair.create("EmergencyLauncherUseCase", "launchEmergencyCall"), "EMERGENCY",
                "start the emergency call procedure"
            )
            CallSessionFactory.createCallSession(
                MainApplication.context,
                params,
                teldaNiaBuilder,
                null
            )
        }
    }
}
