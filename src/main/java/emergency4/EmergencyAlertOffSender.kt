/*
 * Switches an emergency alert thread to OFF and reports it to the server. execute checks its
 * inputs, writes state 4 to the thread row, and stores a service message for the OFF event. It
 * then updates local emergency settings and dispatches events on EmergencyEventBus according to
 * alertType. Finally it calls finishOff, which turns off geolocation emergency mode and suspends
 * until the SIP request's EmergencyAlertOffCallback resumes it.
 */
package emergency4

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import android.util.Pair
import app.emergency5.EmergencyAlertOffCallback
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.emergency.EmergencyAlertError
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import app.sip.request2.EmergencyAlertOffSipRequest
import app.data.entity.MessageEntity
import app.data.entity.ThreadEntity
import emergency3.EmergencyEventBus
import app.geolocation.GeolocationManager
import kotlinx.coroutines.delay
import app.main.ServiceManager2
import utils.EmergencyAmbientListeningPrefs
import app.sip.request.BaseRequest
import account.response.ResponseResolver
import app.sip.RequestContext
import app.sip.SipManager
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings
import app.media.DateUtil
import servicemessage.createMessage
import account.AccountManager
import java.util.ArrayList
import java.util.Date
import kotlin.coroutines.suspendCoroutine
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import com.dormeren.smartms.lib.core.data.db.room.dao.getLastEmergencyMessageId

/**
 * Holds one OFF attempt: alertType selects the branch in execute ("emergencyalert" or
 * "ambientlistening", any other value skips both), referenceId 0 means no reference on the service
 * message, and callId is passed unchanged into the SIP request.
 */
class EmergencyAlertOffSender (private val recipients: List<STWRecipient>?,
                           private val emergencyThread: ThreadEntity?,
                           private val alertType: String?,
                           private val referenceId: Long,
                           private val callId: String?) {

    /**
     * Steps run in order and stop at the first refusal; the thread row is already OFF before the
     * service message is created, so a refusal after that point leaves the OFF state written.
     */
    suspend fun execute(): ApiResult<out Any?> {

        // An empty list is refused the same way as null, with code 3.
        if (recipients == null || recipients.isEmpty()) {
            Logger.w(
                Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOff"),
                "EMERGENCY",
                "Emergency recipients is null"
            )
            return ApiResult.Error(
                EmergencyAlertError(
                    3,
                    "Cannot send emergency alert : recipients  is null"
                )
            )
        }

        if (emergencyThread == null) {
            Logger.w(
                Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOff"),
                "EMERGENCY",
                "Emergency related thread is null"
            )
            return ApiResult.Error(
                EmergencyAlertError(
                    3,
                    "Cannot sent emergency alert : Emergency thread is null"
                )
            )
        }

        // A thread without an id is looked up and updated as id 0.
        val threadId = emergencyThread.id ?: 0
        val lastMessageId = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).messageDao().getLastEmergencyMessageId(threadId)
        // A missing last emergency message only blocks the "emergencyalert" type; for other types
        // a null lastMessageId passes through and is not read again.
        if (lastMessageId == null && alertType == "emergencyalert") {
            Logger.w(
                Pair.create("EmergencyAlertProviderImpl", "stopEmergencyAlert"),
                "EMERGENCY",
                "Cannot sent emergency alert: Last emergency message id is null"
            )
            return ApiResult.Error(
                EmergencyAlertError(
                    3,
                    "Cannot sent emergency alert: Last emergency message id is null"
                )
            )
        }

        // state 4 marks the emergency alert as OFF
        if (emergencyThread.emergencyAlertState == 4L) {
            Logger.w(
                Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOff"),
                "EMERGENCY",
                "Ignore send emergency alert OFF, since the emergency alert related thread is already OFF"
            )
            // Code 7 marks refusals tied to the thread state (already OFF here, row not updated
            // below), while code 3 marks missing input or a failed message creation.
            return ApiResult.Error(
                EmergencyAlertError(
                    7,
                    "Cannot stop emergency alert : The emergency alert is already OFF"
                )
            )
        }

        // The entity is set first so the same value is written to the row; the update returns a
        // row count, which is the only success signal.
        emergencyThread.emergencyAlertState = 4L
        val affectedRows = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).threadDao().updateEmergencyAlertState(
            emergencyThread.emergencyAlertState.toInt(),
            emergencyThread.id ?: 0
        )

        // Zero rows means no thread row matched the id; any other count continues.
        if (affectedRows == 0) {
            Logger.w(
                Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOff"),
                "EMERGENCY",
                "failed to update emergency thread to OFF "
            )
            return ApiResult.Error(
                EmergencyAlertError(
                    7,
                    "Cannot stop emergency alert : The emergency alert not updated to OFF"
                )
            )

        } else Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOff"),
            "EMERGENCY",
            "he emergency alert updated to OFF"
        )
        // Runs only after the row update succeeded.
        ThreadDataProvider.getInstance().removeThreadById(threadId.toString())
        val formattedMessageDate = DateUtil.parseDate(Date().toString())
        // The user stops the alert himself: he is the OFF message's sender.
        val threadConfiguration = AccountManager.getUserName(SdkEnvironment.sdkState.context)
        // referenceId 0 becomes null, so 0 means none: 42 passes 42, 0 passes null. A missing
        // level or alert type on the thread is passed as 0L.
        val serviceMessageOff: MessageEntity? = createMessage(
            emergencyThread.id.toString(),
            formattedMessageDate,
            true,
            emergencyThread.emergencyAlertLevel ?: 0L,
            emergencyThread.alertType ?: 0L,
            threadConfiguration,
            if (referenceId != 0L) referenceId else null
        )
        // The log runs in also just before the error is returned; past this check
        // serviceMessageOff is non-null for the rest of execute.
        if (serviceMessageOff == null) {
            return ApiResult.Error<Any?>(EmergencyAlertError(
                3,
                "Cannot stop emergency alert : Emergency thread is null"
            )).also {
                Logger.w(
                    Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOff"),
                    "EMERGENCY",
                    "Failed to create service message off"
                )
            }
        }

        // save service message off in database
        val id = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).messageDao().insert(serviceMessageOff)
        // A zero insert id is only logged; the flow continues and the success log below is written
        // in both cases.
        if (id == 0L) Logger.w(
            Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOff"),
            "EMERGENCY",
            "Failed to insert service message off into data base"
        )
        Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOff"),
            "EMERGENCY",
            "Service message off created successfully"
        )


        if (alertType == "emergencyalert") {
            val lastEmergencyMessage = lastMessageId?.let { DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).messageDao().getMessageById(it.toInt()) }
            // The button state, state event, current room id and notification are reset only when
            // the last emergency message exists and its boxType is not 1; sendOffStatus runs
            // either way.
            if (lastEmergencyMessage != null && lastEmergencyMessage.boxType != 1L) {
                EmergencyMessageSettings.putEmergencyMessageButtonState(0)
                delay(100)

                EmergencyEventBus.dispatcher.dispatch(
                    EmergencyEvents.EmergencyAlertEvents.EmergencyStateChanged(
                        threadId.toString(),
                        0
                    )
                )

                val currentRoomId = EmergencyMessageSettings.getEmergencyMessageCurrentThreadId()
                Logger.d(
                    Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOff"),
                    "EMERGENCY",
                    "currentThreadId= $currentRoomId"
                )
                // The stored current thread id is cleared only when it names this thread: stored
                // "12" with threadId 12 is cleared, "7" or blank is kept.
                if (!currentRoomId?.trim().isNullOrEmpty() && currentRoomId != null && currentRoomId.toInt() == threadId) {
                    EmergencyMessageSettings.putEmergencyMessageCurrentThreadId("")
                }

                ServiceManager2.updateNotification()
            }
            sendOffStatus(serviceMessageOff)
        } else if (alertType == "ambientlistening") {

            val ambientListeningThreadId = EmergencyAmbientListeningPrefs.getEmergencyThreadId()
            // Same rule for the ambient listening preference, compared with emergencyThread.id; an
            // empty stored id skips the comparison.
            if (ambientListeningThreadId.isNotEmpty() && ambientListeningThreadId.toInt() == emergencyThread.id)
                EmergencyAmbientListeningPrefs.setEmergencyThreadId("")

            Logger.d(
                Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOff"),
                "EMERGENCY",
                "dispatch emergency ambient listening off sent"
            )

            // The event carries the service message's retryCount and refThreadId, with 0 and an
            // empty string when they are null, plus the value 1.
            EmergencyEventBus.dispatcher.dispatch(
                EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyAmbientListeningOffStatus(
                    serviceMessageOff.retryCount ?: 0,
                    serviceMessageOff.refThreadId?.toString() ?: "",
                    1
                )
            )
        }

        // Every path that passed the checks ends here, whatever alertType was.
        return finishOff(emergencyThread, recipients)
    }

    /**
     * Dispatches the same payload as the ambient listening branch, but as EmergencyAlertOffStatus.
     */
    private fun sendOffStatus(serviceMessageOff: MessageEntity) {
        Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOff"),
            "EMERGENCY",
            "dispatch emergency alert off sent"
        )

        EmergencyEventBus.dispatcher.dispatch(
            EmergencyEvents.EmergencyAlertEvents.EmergencyAlertOffStatus(
                serviceMessageOff.retryCount ?: 0,
                serviceMessageOff.refThreadId?.toString() ?: "",
                1
            )
        )
    }

    /**
     * Returns whatever ApiResult EmergencyAlertOffCallback resumes the continuation with; if the
     * callback never resumes, the caller stays suspended. Geolocation emergency mode is turned off
     * before the request is queued, whatever the SIP outcome.
     */
    private suspend fun finishOff(thread: ThreadEntity, recipients: List<STWRecipient>): ApiResult<out Any?> {

        Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOff"),
            "EMERGENCY",
            "disable geolocation Emergency mode"
        )
        GeolocationManager.enableGeolocationEmergencyMode(
            SdkEnvironment.sdkState.context, false
        )
        // send the alert off request over SIP and wait for the callback result
        return suspendCoroutine { continuation ->
            Logger.d(
                Pair.create("EmergencySipHelper", "sendEmergencyAlertOff"),
                "EMERGENCY",
                "init send emergency alert off"
            )
            val context = SdkEnvironment.sdkState.context
            val callback = EmergencyAlertOffCallback(thread, continuation)
            // recipients is copied into a mutable list, and a null alertType is sent as an empty
            // string.
            val request: BaseRequest = EmergencyAlertOffSipRequest(context, thread.groupId, recipients.toMutableList(), alertType.orEmpty(), callId)
            val requestContext = RequestContext(request, callback, ResponseResolver(0))
            SipManager.getInstance().addRequest(requestContext)
        }

    }

}
