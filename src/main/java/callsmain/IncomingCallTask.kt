package callsmain

import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.util.Pair
import app.call.notification.VoipNotificationManager
import app.util.CommonUtil
import app.util.VoipCallUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Shows a newly received call ("incoming.call.received", CallsMainManager's registerToCallEvents,
 * launched on the main dispatcher of the application scope): the call screen when the application
 * is active and the screen can show it (active below API 29, or active with the screen on and the
 * device unlocked), otherwise the incoming-call notification of the session. The same choice the
 * merged-call branch of the same subscriber makes inline.
 *
 * [jobRef] holds the launched job of this body; the continuation argument is the R8 lambda
 * form's, unused.
 */
class IncomingCallTask(
    private val vCall: STWVCall,
    private val jobRef: Ref.ObjectRef<Job?>,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val context = MainApplication.context
        val applicationActive = SmartMsSDK.getInstance().isApplicationActive
        val screenOn = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
        val locked = CommonUtil.isDeviceLocked(context)
        if (applicationActive && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || applicationActive && screenOn && !locked) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "handleIncomingCall"), "VOIP", "startCallScreen")
            VoipCallUtil.startCallScreen(context, vCall.currentCallType, vCall.sessionIdentifier, false, false, false)
        } else {
            VoipNotificationManager.getInstance(context).showNotification(vCall.sessionIdentifier, true)
        }
    }
}
