/*
 * Builds a location message for an emergency thread and hands it to
 * EmergencyAlertProviderImpl.sendEmergencyMessage. execute reads the thread by its numeric id and
 * derives the alert level from the thread's level and the call and ambient listening flags. It
 * fills an MgmMessage from the location attachment, maps it to a MessageEntity and sets the
 * current user as sender. A blank thread id, an unknown thread or a null attachment ends the call
 * after a warning, with nothing sent.
 */
package emergency4

import android.util.Pair
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessageMapper
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import account.AccountManager
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import app.data.entity.MessageEntity
import app.conversation.ConversationDataProvider
import java.util.UUID

/**
 * emergencyThreadId is the thread id as a decimal string; isAmbientListening, isEmergencyCall and
 * isValviRo pick the message subtype, and the first two also force the level.
 */
class EmergencyLocationMessageSender constructor(private val emergencyThreadId: String?, private val isEmergencyCall: Boolean, private val isAmbientListening: Boolean, private val attachment: LocationAttachment?, private val isValviRo: Boolean) {
    suspend fun execute() {

        // Holds emergencyThreadId; it is parsed to look up the thread and also stored as the
        // message's thread id.
        val emergencyThreadAlertType = emergencyThreadId
        val isAmbientListening = isAmbientListening
        val isEmergencyCall = isEmergencyCall

        if (emergencyThreadAlertType.isNullOrEmpty()) {
            Logger.w(
                Pair.create("EmergencyAlertProviderImpl", "sendEmergencyLocationMessage"),
                "EMERGENCY",
                "saved emergency thread id in preference is empty"
            )
            return
        }

        Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "sendEmergencyLocationMessage"),
            "EMERGENCY",
            "send Emergency Location Message in related thread with emergencyThreadId = $emergencyThreadAlertType" +
                    ", isEmergencyCall = $isEmergencyCall" +
                    ", isAmbientListening = $isAmbientListening"
        )
        val emergencyThread = ConversationDataProvider.getThreadById(SdkEnvironment.sdkState.context, emergencyThreadAlertType.toInt())
        if (emergencyThread == null) {
            Logger.w(
                Pair.create("EmergencyAlertProviderImpl", "sendEmergencyLocationMessage"),
                "EMERGENCY",
                "Emergency related thread is null"
            )
            return
        }
        // A thread level of 0 or null becomes 1; any other level is kept only for a plain message,
        // while emergency calls and ambient listening use 1. Example: level 3 with both flags
        // false gives 3, level 3 with isEmergencyCall gives 1, null gives 1.
        when (val threadLevel = emergencyThread.emergencyAlertLevel?.toInt() ?: 0) {
            0 -> 1
            else -> if (isEmergencyCall || isAmbientListening) 1 else threadLevel
        }.also { level ->

            // Create new Service message Emergency to be send it (Location message)
            Logger.d(
                Pair.create("EmergencyMessageCreatorHelper", "createServiceMessageLocation"),
                "EMERGENCY",
                "init creating emergency message Location attachment"
            )
            // A null attachment yields null, which the elvis below turns into a logged early
            // return; let {} makes that return Unit.
            val emergencyLocationMessage: MessageEntity = (if (attachment == null) {
                Logger.w(
                    Pair.create("EmergencyMessageCreatorHelper", "constructEmergencyLocationMessage"),
                    "EMERGENCY",
                    "Emergency location attachment is null"
                )
                null
            } else {
                val message = MgmMessage()
                val uuid = UUID.randomUUID().toString()
                // One epoch-millisecond string serves as both local and server date.
                val currentDate = System.currentTimeMillis().toString()
                message._setAttachment(attachment)
                message._setAttachmentId(attachment.getAttachmentId())
                message._setUuid(uuid)
                message._setBoxType(4)
                // Subtype priority is ambient listening, then emergency call, then isValviRo, then
                // the default 2: with both isAmbientListening and isEmergencyCall true the subtype
                // is 4.
                if (isAmbientListening) {
                    Logger.d(
                        Pair.create("EmergencyMessageCreatorHelper", "createServiceMessageLocation"),
                        "EMERGENCY",
                        "message sub type : SUBTYPE_EMERGENCY_AMBIENT_LISTENING"
                    )
                    message._setMessageSubType(4)
                } else if (isEmergencyCall) {
                    Logger.d(
                        Pair.create("EmergencyMessageCreatorHelper", "createServiceMessageLocation"),
                        "EMERGENCY",
                        "message sub type : SUBTYPE_EMERGENCY_CALL"
                    )
                    message._setMessageSubType(1)
                } else if (isValviRo) {
                    Logger.d(
                        Pair.create("EmergencyMessageCreatorHelper", "createServiceMessageLocation"),
                        "EMERGENCY",
                        "message sub type : SUBTYPE_EMERGENCY_LONE_WORKER"
                    )
                    message._setMessageSubType(3)
                } else {
                    Logger.d(
                        Pair.create("EmergencyMessageCreatorHelper", "createServiceMessageLocation"),
                        "EMERGENCY",
                        "message sub type : SUBTYPE_EMERGENCY_MESSAGE"
                    )
                    message._setMessageSubType(2)
                }
                message._setMessageType(2)
                message._setLocalDate(currentDate)
                message._setServerDate(currentDate)
                message._setRead(true)
                message._setThreadId(emergencyThreadAlertType)
                message._setEmergencyAlertLevel(level)
                // Read receipts follow the messaging manager's read-confirmation setting for this
                // context.
                message._setRequestReadReceipt(
                    STWMessagingManager.getInstance()
                        .isMessageReadConfirmationEnabled(SdkEnvironment.sdkState.context)
                )
                MessageMapper.toMessageEntity(message)
            }) ?: return Logger.w(
                Pair.create("EmergencyAlertProviderImpl", "sendEmergencyLocationMessage"),
                "EMERGENCY",
                "emergencyLocationMessage is null"
            ).let {}

            Logger.d(
                Pair.create("EmergencyAlertProviderImpl", "sendEmergencyLocationMessage"),
                "EMERGENCY",
                "New emergency mgmMessage created successfully => send it"
            )
            // *** send geolocation message emergency
            // The user sends his own location message.
            emergencyLocationMessage.senderNumber =
                AccountManager.getUserName(SdkEnvironment.sdkState.context)

            // The original attachment is passed alongside the mapped entity.
            EmergencyAlertProviderImpl.sendEmergencyMessage(emergencyLocationMessage, attachment)
        }
    }

}
