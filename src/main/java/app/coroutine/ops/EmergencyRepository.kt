/*
 * Reads emergency settings, stored conversations and live call lists through the platform API
 * objects, and condenses them into state objects for the emergency alert, ambient listening and
 * emergency call features. The class has no fields, so each call queries the APIs again and its
 * result reflects that moment. The ambient listening check reuses
 * existOutgoingAmbientListeningCall, which is the only call from one of these methods to another.
 * Starting a call is handed to a launcher use case, and each step logs debug lines tagged
 * EMERGENCY.
 */
package app.coroutine.ops

import android.content.Context
import android.util.Pair
import app.teldania.TeldaNiaBackgroundBuilder
import app.emergency.state.DefaultEmergencyState
import app.emergency.state.EmergencyAmbientListeningState
import app.emergency.state.EmergencyCallUIState
import app.emergency.state.EmergencyCustomAlertState
import app.emergency.state.EmergencyState
import app.emergency.state.EmergencyStandardAlertState
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import emergency2.EmergencyLauncherUseCase

class EmergencyRepository : EmergencyRepositoryContract {
    /**
     * Yields null when the lookup returns no conversation; the id, null included, is passed to the
     * lookup unchanged.
     */
    override suspend fun getEmergencyAlertLevel(conversationId: Int?): Int? {
        val conversation = STWMessagesApi.getConversationById(MainApplication.context, conversationId)
        return conversation?.emergencyAlertLevel
    }

    override fun getEmergencyAlertConfiguration(): EmergencyState {
        LOGGER.d(Pair.create("EmergencyRepository", "getEmergencyAlertConfiguration"), "EMERGENCY",
            "get emergency alert configurations"
        )
        val configElementMessageType = STWEmergencyApi.getConfiguredEmergencyMessageType()
        // 1: standard alert based on inactivity delay, 2: custom alert with its own delay
        val emergencyConfiguration: EmergencyState = when (configElementMessageType) {
            1 -> {
                EmergencyStandardAlertState(
                    STWEmergencyApi.getStartEmergencyMessageInactivityDelay(),
                    STWEmergencyApi.getEmergencyMessageState()
                )
            }
            2 -> {
                EmergencyCustomAlertState(
                    STWEmergencyApi.getCustomEmergencyMessageDelay(),
                    STWEmergencyApi.getEmergencyMessageState()
                )
            }
            else -> {
                // Any other type value falls back to the single shared default state instead of
                // failing.
                DefaultEmergencyState.INSTANCE
            }
        }
        LOGGER.d(Pair.create("EmergencyRepository", "getEmergencyAlertConfiguration"), "EMERGENCY",
            "emergencyConfiguration $emergencyConfiguration"
        )
        return emergencyConfiguration
    }

    override suspend fun getEmergencyAmbientListeningConfiguration(): EmergencyAmbientListeningState {
        LOGGER.d(Pair.create("EmergencyRepository", "getEmergencyAmbientListeningConfiguration"), "EMERGENCY",
            "get current emergency ambient listening configuration"
        )
        val configetIsEmergencyAmbientListeningAllowed = STWEmergencyApi.isEmergencyAmbientListeningAllowed()
        val threadId = STWEmergencyApi.getEmergencyAmbientListeningThreadId()
        // With no thread id there is nothing to look up, so the alert counts as off.
        val isAmbientListeningAlertOn = threadId?.let { STWEmergencyApi.isAlertOn(it) } ?: false

        LOGGER.d(Pair.create("EmergencyRepository", "getEmergencyAmbientListeningConfiguration"), "EMERGENCY",
            "isAllowed : $configetIsEmergencyAmbientListeningAllowed,  " +
                    "existAmbientListeningAlertOn : $isAmbientListeningAlertOn"
        )
        // All three conditions must hold: the feature is allowed, no outgoing ambient listening
        // call exists, and no alert is on for the thread. For example, allowed with an empty call
        // list and the thread's alert off gives true, while one outgoing ambient call turns it
        // false. Because && short-circuits, the call list is checked only when the feature is
        // allowed.
        val isEmergencyAmbientListeningEnabled =
            configetIsEmergencyAmbientListeningAllowed &&
                    existOutgoingAmbientListeningCall() &&
                    !isAmbientListeningAlertOn

        // The allowed flag is returned apart from the enabled one, so a caller can tell "not
        // allowed" from "allowed but blocked by a live call or alert".
        return EmergencyAmbientListeningState(
            1,
            isEmergencyAmbientListeningEnabled,
            configetIsEmergencyAmbientListeningAllowed)
    }

    override fun getEmergencyCallConfiguration(): EmergencyCallUIState {
        LOGGER.d(Pair.create("EmergencyRepository", "getEmergencyCallConfiguration"), "EMERGENCY",
            "get current emergency call configuration"
        )
        val isDirectModeActive = STWCallApi.isDirectModeActive()
        val configIsEmergencyCallAllowed = STWEmergencyApi.isEmergencyCallAllowed()
        // Direct mode overrides the configured permission, so an allowed configuration with direct
        // mode active gives false.
        val isEmergencyCallAllowed = configIsEmergencyCallAllowed && !isDirectModeActive


        // Holds true when at least one outgoing emergency call exists, and false when the list is
        // empty.
        val isEmergencyCallEmpty = STWCallManager.getInstance().outgoingEmergencyCalls().isNotEmpty()

        LOGGER.d(Pair.create("EmergencyRepository", "getEmergencyCallConfiguration"), "EMERGENCY",
            "isAllowed : $isEmergencyCallAllowed ,isEmergencyCallEmpty : $isEmergencyCallEmpty"
        )
        // Blinking needs both an outgoing emergency call and permission. For example, one outgoing
        // call while direct mode is active gives false for both blinking and allowed.
        val isEmergencyCallEnabled =
            isEmergencyCallEmpty && isEmergencyCallAllowed
        return EmergencyCallUIState(
            isBlinking = isEmergencyCallEnabled,
            isAllowed = isEmergencyCallAllowed
        )
    }

    // Returns true when there is no outgoing ambient listening call
    override fun existOutgoingAmbientListeningCall(): Boolean {
        LOGGER.d(Pair.create("EmergencyRepository", "existOutgoingAmbientListeningCall"), "EMERGENCY",
            "check if exist outgoing ambient listening call "
        )
        // This value is returned as it stands, so true means no outgoing ambient listening call;
        // the log line below prints its negation.
        val isEmpty = STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls().isEmpty()
        LOGGER.d(Pair.create("EmergencyRepository", "existOutgoingAmbientListeningCall"), "EMERGENCY",
            "isExistOutgoingEmergencyAmbientListeningCalls : ${!isEmpty}"
        )
        return isEmpty
    }

    // The same procedure as the hardware key's, run at once; the session is opened on the
    // application context, so the given context is not kept.
    override suspend fun startEmergencyCall(context: Context) {
        // The context argument is not used here; the launcher receives a newly built background
        // builder given a null argument.
        LOGGER.d(Pair.create("EmergencyRepository", "startEmergencyCall"), "EMERGENCY",
            "start emergency call"
        )
        EmergencyLauncherUseCase.launchEmergencyCall(TeldaNiaBackgroundBuilder(null))
    }
}
