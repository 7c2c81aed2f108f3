package emergency4

import android.util.Pair
import app.util9.MessageStoreDaos
import app.mybusiness.process.MediaOrRecipientLoader
import account.AccountManager
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.emergency.EmergencyAlertError
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Stops the emergency alert of a thread and sends the alert-off message to its recipients,
 * excluding this device's own number.
 */
internal suspend fun stopEmergencyAlert(emergencyThreadId: Int): ApiResult<String> {

    val className = "EmergencyAlertProviderImpl"

    // Check if emergency thread id is empty
    if (emergencyThreadId == 0) {
        Logger.w(
            Pair.create(className, "stopEmergencyAlert"), "EMERGENCY",
            "thread id is null"
        )
        // Zero is treated as "no thread id" and gives code 6, distinct from the other failures.
        return ApiResult.Error(EmergencyAlertError(6, "Thread id is empty"))
    }
    // Load emergency thread
    val threadItem = MessageStoreDaos.getStoredItemById(emergencyThreadId)
    if (threadItem == null) {
        Logger.w(
            Pair.create(className, "stopEmergencyAlert"), "EMERGENCY",
            "thread is null"
        )
        return ApiResult.Error(
            EmergencyAlertError(
                3,
                "Cannot stop Emergency Alert : No emergency thread related to this id"
            )
        )
    }
    // Check that the alert of the thread is still on; false means it was already off
    val isEmergencyOff = threadItem.emergencyAlertState != 4L
    // The alert is switched off only right before the off message is sent, so earlier error returns
    // leave it on.
    if (!isEmergencyOff) {
        Logger.w(
            Pair.create(className, "stopEmergencyAlert"), "EMERGENCY",
            "Cannot stop Emergency Alert : Emergency already off"
        )
        return ApiResult.Error(
            EmergencyAlertError(
                3,
                "Cannot stop Emergency Alert : Emergency already off"
            )
        )
    }

    Logger.d(
        Pair.create(className, "stopEmergencyAlert"), "EMERGENCY",
        "send Emergency Alert Off in related thread with emergencyThreadId = $emergencyThreadId"
    )

    val alertType = threadItem.alertType
    Logger.d(
        Pair.create(className, "stopEmergencyAlert"), "EMERGENCY",
        "send Emergency Alert Off in related thread with alertThreadType = $alertType"
    )

    // Determine the event according to the alert type
    val event = when (alertType) {
        // Alert type 2 sends "dradavo", 4 sends "ambientlistening"; every other value, including
        // unknown ones, sends "emergencyalert".
        2L -> "dradavo"
        4L -> "ambientlistening"
        else -> "emergencyalert"
    }
    val alerterPhoneNumber = threadItem.alerterNumber


    // Get groupId of the related thread
    val groupMembership = threadItem.groupId
    // A null or empty group id gives code 4 even though the thread was found.
    if (groupMembership.isNullOrEmpty()) {
        Logger.w(
            Pair.create(className, "stopEmergencyAlert"), "EMERGENCY",
            "Emergency related groupId is empty"
        )
        return ApiResult.Error(
            EmergencyAlertError(
                4,
                "Cannot stop Emergency Alert : No emergency thread related to this id"
            )
        )
    }

    Logger.d(
        Pair.create(className, "stopEmergencyAlert"), "EMERGENCY",
        "get recipients and remove my phone number from recipients"
    )
    // Get my phone number
    val myPhoneNumber = AccountManager.instance.getUserName(SdkEnvironment.sdkState.context)
    // Get recipients from group contact ids
    val recipientsIds = threadItem.recipientIds
    val groupContactIds = threadItem.groupContactIds
    val recipients =
        withContext(Dispatchers.IO) { MediaOrRecipientLoader(1, recipientsIds, groupContactIds).load() as List<STWRecipient> }
    // Remove my own phone number from the recipients list
    val filteredRecipients = mutableListOf<STWRecipient>()
    recipients.forEach {
        when (it) {
            is STWRecipientSingle -> {
                // Only single recipients are compared with this device's number; group recipients
                // are kept unchanged, so the device may still be reached through a group.
                if ((it.internationalNumber == myPhoneNumber).not()) {
                    filteredRecipients.add(it)
                }
            }
            else -> {
                // Add other recipients keep it as it is !
                filteredRecipients.add(it)
            }
        }
    }
    Logger.d(
        Pair.create(className, "stopEmergencyAlert"), "EMERGENCY", "recipients : $filteredRecipients"
    )
    // Checked before the message id is taken and the send starts, so a cancelled coroutine sends
    // nothing.
    currentCoroutineContext().ensureActive()
    // The current time in milliseconds serves as the message id, so two stops within the same
    // millisecond get the same id.
    val messageId = System.currentTimeMillis()

    return withContext(Dispatchers.IO) {
        // Send emergency alert off message
        EmergencyAlertOffSender(
            filteredRecipients, threadItem, event, messageId, alerterPhoneNumber
        ).execute() as ApiResult<String>
    }
}
