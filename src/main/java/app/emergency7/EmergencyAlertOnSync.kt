/*
 * Handles a synced emergency-alert-on message for one thread. It stops early when the thread
 * already holds a message with status 20, when the thread is not found, or when its alert state is
 * not 1. Otherwise it sets the state to 3 in memory and in the thread table, then builds the alert
 * message through EmergencyMessageFactory. Before inserting that message it can send a
 * state-changed event chosen by the thread's alert type. After the insert it publishes
 * EmergencyAlertON carrying the new row id.
 */
package app.emergency7

import account.AccountManager
import core.SdkEnvironment
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.logger.Logger
import app.conversation.ConversationDataProvider
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageByStatus
import emergency3.EmergencyEventBus
import java.util.Date
import v4.EmergencyMessageFactory

/**
 * notifyDispatch only controls the type-specific state event; EmergencyAlertON is sent either way
 * once the message is inserted.
 */
internal suspend fun emergencyAlertOnSync(
    alertThreadId: Int,
    messageId: String?,
    date: Date,
    body: String?,
    notifyDispatch: Boolean
) {
    //don't handle our emergency starting alert, since we already handled it
    val messageInThread =
        DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).messageDao().getMessageByStatus(alertThreadId, 20L)
    if (messageInThread != null) {
        Logger.w(
            Pair.create("EmergencySync", "constructServiceMessageOn"),
            "EMERGENCY",
            "ignore incoming EmergencyAlertOn because it's already synced"
        )
        return
    }
    val emergencyThreadStatus = ConversationDataProvider.getThreadById(SdkEnvironment.sdkState.context, alertThreadId) ?: run {
        Logger.w(
            Pair.create("EmergencySync", "constructServiceMessageOn"),
            "EMERGENCY",
            "emergency thread is null"
        )
        return
    }
    // Only alert state 1 proceeds; any other value ends the function without changing the thread.
    if (emergencyThreadStatus.emergencyAlertState != 1L) {
        Logger.w(
            Pair.create("EmergencySync", "constructServiceMessageOn"),
            "EMERGENCY",
            "thread status is not pending : message on not created"
        )
        return
    } else {
        Logger.d(
            Pair.create("EmergencySync", "constructServiceMessageOn"),
            "EMERGENCY",
            "emergency alert state is pending"
        )
    }
    // The in-memory thread and its stored row are both set to 3 before the message body is built.
    emergencyThreadStatus.emergencyAlertState = 3L
    DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).threadDao().updateEmergencyAlertState(3, alertThreadId)
    // A non-null messageId is used as the sender; only when it is null does the account user name
    // fill in.
    val emergencySender =
        messageId?:AccountManager.getUserName(SdkEnvironment.sdkState.context)
    // Priority is passed as its string form, and a null alert level becomes 0. The body is parsed
    // as an integer, so "5" gives 5 while "abc" or null gives null. A null factory result ends the
    // function with no message inserted and no event sent, while state 3 stays written.
    val emergencyBody = EmergencyMessageFactory.createEmergencyAlertBody(
        emergencyThreadStatus.priority.toString(),
        date,
        emergencyThreadStatus.emergencyAlertLevel?.toInt() ?: 0,
        emergencySender,
        body?.toIntOrNull()
    ) ?: return
    Logger.d(
        Pair.create("EmergencySync", "constructServiceMessageOn"),
        "EMERGENCY",
        "emergency alert type is ${emergencyThreadStatus.alertType}"
    )

    if (notifyDispatch) {
        Logger.d(
            Pair.create("EmergencySync", "constructServiceMessageOn"),
            "EMERGENCY",
            "dispatch emergency state changed"
        )
        val eventThreadId = alertThreadId.toString()
        // Type 4 sends an ambient-listening state change with value 2 straight to the bus, and
        // type 1 sends value 2 through EmergencyAlertSync. Other types send nothing here but still
        // reach the insert below.
        when (emergencyThreadStatus.alertType) {
            4L -> {
                Logger.d(
                    Pair.create("EmergencyAmbientListeningSync", "dispatchConstructServiceMessageOn"),
                    "EMERGENCY",
                    "dispatch emergency ambient listening state changed : STARTED"
                )
                EmergencyEventBus.dispatchEvent(
                    EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyStateChanged(
                        eventThreadId,
                        2
                    )
                )
            }
            1L -> {
                EmergencyAlertSync.postEmergencyStateChanged(2, eventThreadId)
            }
            else -> {
                //Unknown emergency type received, we just need to keep this case safe
            }
        }
    }
    // The inserted row id is the message id that listeners receive in EmergencyAlertON.
    // The messages table has no status column, so the row is stored as the factory built it.
    val insertedMessageId = (DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).messageDao().insert(emergencyBody)
    ).toLong()
    Logger.d(
        Pair.create("EmergencySync", "constructServiceMessageOn"),
        "EMERGENCY",
        "Message on has been inserted successfully service message id is $insertedMessageId"
    )
    // The Long row id is converted to Int for the event, and the thread id is sent as a string.
    val emergencyConnected =
        EmergencyEvents.EmergencyAlertON(insertedMessageId.toInt(), alertThreadId.toString())
    EmergencyEventBus.dispatchEvent(emergencyConnected)
}
