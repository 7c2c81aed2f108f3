/*
 * Acknowledges one received emergency alert message by id. It checks the id and loads the message
 * through the Room message DAO. It rejects a message that is missing, already acknowledged or has
 * no uuid. It then queues an acknowledgement request over SIP and suspends until the request
 * callback resumes it. Only a Success result changes local state: the message is flagged
 * acknowledged and saved, the message and thread caches for its thread are dropped, and an
 * acknowledged event goes onto the emergency event bus.
 */
package app.account.events

import android.util.Pair
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import app.emergency5.EmergencyAckCallback
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.emergency.EmergencyAlertError
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import emergency3.EmergencyEventBus
import com.dormeren.smartms.lib.core.service.EmergencyAlertManager
import kotlin.coroutines.suspendCoroutine
import app.media.AudioHelper
import app.sip.request.ConversationRequest3
import account.response.ResponseResolver
import app.sip.RequestContext
import app.sip.SipManager

class AcknowledgeAlertCoroutine(val messageId: Int) {
  suspend fun execute(): ApiResult<Unit?>? {
    // An id of 0 counts as missing and returns an error before any database or SIP work.
    if (messageId == 0) {
      Logger.d(
        Pair.create("EmergencyProviderImpl", "setEmergencyAlertAcknowledged"), "EMERGENCY",
        "Message id is empty"
      )
      return ApiResult.Error(
        EmergencyAlertError(
          6,
          "Message id is empty"
        )
      )
    }
    // This runs before the message checks. So when no emergency call exists, audio goes back to
    // normal mode even if the acknowledgement is then rejected or fails.
    val emergencyCall = STWCallManager.getInstance().allEmergencyCalls.firstOrNull()
    if (emergencyCall == null) {
      AudioHelper.getInstance().setNormalAudioMode()
    }

    val emergencyAlertMessage = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).messageDao()
      .getMessageById(messageId)

    if (emergencyAlertMessage == null) {
      Logger.w(
        Pair.create("EmergencyProviderImpl", "setEmergencyAlertAcknowledged"),
        "EMERGENCY",
        "Message is null"
      )
      return ApiResult.Error(
        EmergencyAlertError(
          6,
          "Current alert message is null"
        )
      )
    }

    // Only the value 1 counts as acknowledged; null or any other value lets the request go out.
    if (emergencyAlertMessage.wasEmergencyAlertAcknowledged != null && emergencyAlertMessage.wasEmergencyAlertAcknowledged == 1L) { // Already acknowledged
      Logger.w(
        Pair.create("EmergencyProviderImpl", "sendEmergencyAlertAcknowledgedRequest"),
        "EMERGENCY",
        "Emergency alert is already Acknowledged"
      )
      return ApiResult.Error(
        EmergencyAlertError(
          8,
          "Emergency alert is already Acknowledged"
        )
      )
    }

    val messageUuid = emergencyAlertMessage.uuid
    if (messageUuid == null) {
      Logger.w(
        Pair.create("EmergencyProviderImpl", "sendEmergencyAlertAcknowledgedRequest"),
        "EMERGENCY",
        "Uuid is null"
      )
      // Unlike the other rejections, this returns null rather than an ApiResult.Error, which is
      // why execute has a nullable result type.
      return null
    }

    // The continuation goes to EmergencyAckCallback inside the queued SIP request. execute stays
    // suspended until that callback resumes it, and the resumed value becomes result.
    val result: ApiResult<Unit?> =
      suspendCoroutine { continuation ->
        if (messageUuid == null) {
          continuation.resumeWith(
            Result.success(
              ApiResult.Error(
                EmergencyAlertError(
                  9,
                  "Message UUID is null"
                )
              )
            )
          )
        } else {
          val requestCallback = EmergencyAckCallback(execution = continuation)

          SipManager.getInstance().addRequest(
            RequestContext(
              ConversationRequest3(
                SdkEnvironment.sdkState.context,
                messageUuid
              ),
              requestCallback,
              ResponseResolver(false)
            )
          )
        }
      }

    // Any non-Success result is passed back unchanged, and the stored message stays
    // unacknowledged.
    if (result !is ApiResult.Success) {
      return result
    }

    // This is set only after a Success, so a later call with the same id is rejected by the
    // already-acknowledged check above.
    emergencyAlertMessage.wasEmergencyAlertAcknowledged = 1L
    DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).messageDao()
      .update(emergencyAlertMessage)
    // Drop cached copies so the updated message is reloaded
    val threadId = emergencyAlertMessage.refThreadId
    MessageDataProvider.getInstance().removeFromCaches(
      threadId.toString()
    )
    ThreadDataProvider.getInstance().removeThreadById(
      threadId.toString()
    )

    // The event carries the manager's current thread id, not the message's refThreadId. When that
    // id is null, the database and caches are still updated but no event is sent.
    val currentThreadId = EmergencyAlertManager.currentThreadId
    if (currentThreadId == null) {
      Logger.w(
        Pair.create("EmergencyProviderImpl", "sendEmergencyAlertAcknowledgedRequest"),
        "EMERGENCY",
        "current ThreadId For Received Alert Message is null"
      )
    } else {
      EmergencyEventBus.dispatchEvent(
        EmergencyEvents.EmergencyAlertEvents.EmergencyAcknowledged(
          currentThreadId
        )
      )
    }

    return result
  }
}
