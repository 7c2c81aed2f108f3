package app.coroutine.ops

import android.content.Context
import app.emergency.state.EmergencyAmbientListeningState
import app.emergency.state.EmergencyCallUIState
import app.emergency.state.EmergencyState

/**
 * What the emergency view models read from their repository; EmergencyRepository implements it.
 */
interface EmergencyRepositoryContract {

    /** The emergency alert level of the conversation, or null when there is none. */
    suspend fun getEmergencyAlertLevel(conversationId: Int?): Int?

    fun getEmergencyAlertConfiguration(): EmergencyState

    suspend fun getEmergencyAmbientListeningConfiguration(): EmergencyAmbientListeningState

    fun getEmergencyCallConfiguration(): EmergencyCallUIState

    fun existOutgoingAmbientListeningCall(): Boolean

    /** Starts the emergency call procedure (the screen's emergency call button). */
    suspend fun startEmergencyCall(context: Context)

    /** The repository as the settings view model takes it. */
    interface LegacyBridge
}
