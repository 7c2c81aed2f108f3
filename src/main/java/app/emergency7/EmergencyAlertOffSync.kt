/*
 * Builds and stores the service message that turns a group's emergency alert OFF, and reports the
 * outcome through an optional completion callback. constructServiceMessageOff looks up the thread
 * by group id and reuses a stored status-21 message if one exists. Otherwise it sets the thread's
 * alert state to 4 in the database, creates the message and saves it with
 * saveMessageAndMessageForResend. When emergency calls are enabled, it then passes the thread to
 * the handler for its alert type, with emergencyAlertOffReceiveTask covering type 2, and finally
 * turns off emergency geolocation.
 */
package app.emergency7

import account.AccountManager
import app.util9.MessageStoreDaos
import android.util.Pair
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageByStatus
import app.data.entity.MessageEntity
import app.data.entity.ThreadEntity
import app.geolocation.GeolocationManager
import servicemessage.createMessage
import java.util.Date
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import emergency3.EmergencyEventBus
import prefs.PreferenceProvider
import utils.EmergencyCallUtils

suspend fun String?.constructServiceMessageOff(
        completion: ((ThreadEntity?, MessageEntity?) -> Unit)?,
        date: Date,
        myUsername: String?,
        messageServerId: Int?,
        enableEmergencyCall: Boolean
) {

    // The receiver is the group id; a null id ends the call with completion(null, null) and
    // nothing is written.
    if (this == null) {
        Logger.w(Pair.create("EmergencySync", "constructServiceMessageOff"), "EMERGENCY", "Group id is null")
        completion?.invoke(null, null)
        return
    }

    val emergencyThread = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).threadDao().findByGroupId(this)

    if (emergencyThread == null) {
        Logger.w(Pair.create("EmergencySync", "constructServiceMessageOff"), "EMERGENCY", "Thread is null")
        return
    }

    // The thread's priority value serves as the thread id here, as it does for createMessage and
    // threadId below; a match with status 21 means an OFF message is already stored for this
    // thread.
    val lastStoredMessage = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).messageDao().getMessageByStatus(emergencyThread.priority ?: 0, 21L)

    if (lastStoredMessage != null) {
        Logger.d(Pair.create("EmergencySync", "constructServiceMessageOff"), "EMERGENCY", "Emergency alert off already exist")
        // The completion runs before the server id update below, so inside the callback
        // serverMessageId still holds its previously stored value.
        completion?.invoke(emergencyThread, lastStoredMessage)

        messageServerId?.let {
            lastStoredMessage.serverMessageId = it.toLong()
            DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).messageDao().update(lastStoredMessage)
            // Both provider caches for the message's thread are dropped after the row update.
            MessageDataProvider.getInstance().removeFromCaches(lastStoredMessage.refThreadId.toString())
            ThreadDataProvider.getInstance().removeThreadById(lastStoredMessage.refThreadId.toString())
        }
        return
    } else {
        Logger.d(Pair.create("EmergencySync", "constructServiceMessageOff"), "EMERGENCY", "Emergency alert off not yet exist ")
    }

    // alert state 4 means the thread's emergency alert is already OFF
    if (emergencyThread.emergencyAlertState == 4L) {
        Logger.w(Pair.create("EmergencySync", "sendEmergencyAlertOffRequest"), "EMERGENCY", "Ignore send emergency alert OFF, since the emergency alert related thread is already OFF")
        completion?.invoke(null, null)
        return
    }

    // The entity is set to 4 before the database write, so if that write changes nothing the
    // function returns with the entity already changed in memory.
    emergencyThread.emergencyAlertState = 4L

    // A result of 0 ends with completion(null, null), and no message is created or saved.
    val updateUpdate = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).threadDao().updateEmergencyAlertState(emergencyThread.emergencyAlertState.toInt(), emergencyThread.priority ?: 0)
    if (updateUpdate == 0) {
        Logger.d(Pair.create("EmergencySync", "constructServiceMessageOff"), "EMERGENCY", "Emergency alert off has not been updated")
        completion?.invoke(null, null)
        return
    }

    val currentUsername = AccountManager.getUserName(SdkEnvironment.sdkState.context)

    // The message counts as the current user's own when the account user name equals myUsername; a
    // missing alert level or type is passed as 0.
    val serviceMessage = createMessage(emergencyThread.priority.toString(), date, (currentUsername.equals(myUsername)), emergencyThread.emergencyAlertLevel ?: 0L, emergencyThread.alertType ?: 0L, myUsername, messageServerId = messageServerId)

    if (serviceMessage == null) {
        Logger.d(Pair.create("EmergencySync", "constructServiceMessageOff"), "EMERGENCY", "ServiceMessage alert off failed on creation")
        completion?.invoke(null, null)
        return
    }

    val messageResendDao = MessageStoreDaos.getMessageResendDao()
    // retryCount receives the value that saveMessageAndMessageForResend returns, which is the
    // inserted row id narrowed to Int; the empty lambda means nothing extra runs after a
    // successful insert.
    serviceMessage.retryCount = saveMessageAndMessageForResend(messageResendDao,
            serviceMessage,
            2,
            { }).toInt()


    if (enableEmergencyCall) {

        val threadId = emergencyThread.priority.toString()

        Logger.d(Pair.create("EmergencySync", "synchronizeEmergencyThreadWhenStateIsOff"), "EMERGENCY", "thread type: ${emergencyThread.alertType}")

        // Only alert types 1, 2 and 4 are handled; any other value, including null, skips this
        // step, while the completion and geolocation steps below still run.
        when (emergencyThread.alertType) {
            2L -> {
                emergencyAlertOffReceiveTask(threadId)
            }

            1L -> {
                EmergencyAlertSync.synchronizeEmergencyThreadWhenStateIsOff(emergencyThread)
            }
            4L -> {
                EmergencyAmbientListeningHelper.synchronizeEmergencyThreadWhenStateIsOff(emergencyThread)
            }
        }

    }

    completion?.invoke(emergencyThread, serviceMessage)

    //disable geolocation when send emergency alert off
    Logger.d(Pair.create("EmergencySync", "constructServiceMessageOff"), "EMERGENCY", "disable geolocation")
    GeolocationManager.enableGeolocationEmergencyMode(SdkEnvironment.sdkState.context, false)
}

/**
 * Stores the emergency service message through the message DAO (the one the resend queue reads)
 * and returns its row id, negative when the insert failed; onSaved runs once it is stored.
 * The resend kind (2 for the alert-off message) has no column in the messages table.
 */
fun saveMessageAndMessageForResend(dao: com.dormeren.smartms.lib.core.data.db.room.dao.MessageDao, message: MessageEntity, resendKind: Int, onSaved: () -> Unit): Long {
    val id = dao.insert(message)
    // A row id of 0 is treated like a failure here: onSaved is skipped and 0 is returned.
    if (id > 0) onSaved()
    return id
}

/**
 * Emergency call (alert type 2) turned OFF on the thread [threadId]: the cached thread is dropped,
 * the stored emergency call thread id is cleared when it is this thread, and listeners get the
 * call state 0, as when the call session itself stops (handleSessionStopped).
 */
fun emergencyAlertOffReceiveTask(threadId: String) {
    ThreadDataProvider.getInstance().removeThreadById(threadId)
    // An unset preference reads as an empty string, so the stored id is cleared only when it
    // matches threadId exactly.
    val currentEmergencyCallThreadId = PreferenceProvider.getPreferences().getString("EmergencyAlertCallThreadId", "") ?: ""
    if (currentEmergencyCallThreadId == threadId) {
        EmergencyCallUtils.setEmergencyAlertCallThreadId("")
    }
    EmergencyEventBus.dispatchEvent(EmergencyEvents.EmergencyCallEvents.EmergencyStateChanged(0))
}
