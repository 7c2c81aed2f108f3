package emergency2

import android.util.Pair
import app.call4.CallSessionFactory
import app.call4.ConversationParams
import app.teldania.TeldaNiaBackgroundBuilder
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER

/**
 * Starts the emergency ambient listening session in the background (hardware key, or an alert
 * that is on without an outgoing ambient call): the ambient call session kind (7) of
 * CallSessionFactory, with the background UI builder, as EmergencyLauncherUseCase does for
 * emergency calls.
 */
suspend fun launchAmbientListeningMessage() {
    LOGGER.d(
        Pair.create("EmergencyLauncherUseCase", "launchAmbientListeningMessage"), "EMERGENCY",
        "start the emergency ambient listening procedure"
    )
    // Mask 0x1FE: no participants, title or conversation, every flag false.
    val params = ConversationParams(7, null, null, null, false, false, false, false, false, 0x1FE)
    CallSessionFactory.createCallSession(MainApplication.context, params, TeldaNiaBackgroundBuilder(null), null)
}
