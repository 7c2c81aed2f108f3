/*
 * Raises an emergency alert: it reads the stored emergency settings and builds a group
 * conversation for the configured recipients plus any extra ones. It marks that thread as an
 * active alert, then creates and sends the alert message, and on success turns on emergency
 * geolocation for a configured number of hours. emergencyAlertMessageFromMainActivity gates on the
 * trigger setting and the button state, then launches createEmergencyMessageThreadEntity. That
 * method finishes through sendEmergencyMessage, which turns the repository's send into a suspend
 * result. State is shared through EmergencyMessageSettings: the recipients, the button state, the
 * current thread id and the geolocation hours.
 */
package emergency4

import account.AccountManager
import app.data.entity.MessageEntity
import app.data.entity.ThreadEntity
import app.geolocation.GeolocationManager
import app.messaging2.MessagingRepository2
import utils.EmergencyCallUtils
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings
import app.media.CommonUtil
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.ContactApiHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.emergency.EmergencyAlertError
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessageMapper
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import emergency3.EmergencyEventBus
import android.util.Pair
import app.account.events.EmergencyHelper
import text.StringFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import location.setGeolocationDuration

object EmergencyAlertProviderImpl {

    /**
     * Suspends until the repository send finishes and returns its Boolean. If the mapper produces
     * an attachment entity, it is inserted first, and the returned row id becomes both its
     * sortOrder and the message's refAttachmentId, so the message is sent already linked to a
     * stored attachment.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod", "NestedBlockDepth")
    @JvmStatic
    suspend fun sendEmergencyMessage(
        messageEntity: MessageEntity,
        attachment: LocationAttachment?
    ): Boolean = suspendCoroutine { continuation ->
        val tag = Pair.create(
            "EmergencyAlertProviderImpl",
            "sendEmergencyMessage"
        )
        Logger.d(tag, "EMERGENCY", "emergencyMessageEntity $messageEntity")
        val mAttachment = AttachmentMapper.toAttachmentEntity(attachment)
        if (mAttachment != null) {
            // The insert runs on the caller's thread inside the suspendCoroutine block, before the
            // send is launched, and the Long row id is narrowed to Int.
            val id = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context)
                .attachmentDao()
                .insertAttachment(mAttachment)
            mAttachment.sortOrder = id.toInt()
            messageEntity.refAttachmentId = id.toInt()
            Logger.d(
                tag,
                "EMERGENCY",
                "attachment inserted successfully"
            )
        }
        // the result of the send is handed back to the suspended caller
        SdkEnvironment.mApplicationCoroutineScope.launch {
            // The suspendCoroutine block cannot call suspend functions itself, so sendMessage runs
            // in the application scope and its result resumes the waiting caller.
            continuation.resume(
                MessagingRepository2.sendMessage(
                    messageEntity,
                    mAttachment
                )
            )
        }
    }

    /**
     * Entry point for the alert button; it does nothing at all unless the trigger message setting
     * is active.
     */
    @JvmStatic
    fun emergencyAlertMessageFromMainActivity() {
        if (!EmergencyCallUtils.isTriggerMessageSet()) {
            val tag = Pair.create(
                "EmergencyAlertProviderImpl",
                "triggerEmergencyAlertMessage"
            )
            Logger.w(
                tag,
                "EMERGENCY",
                "not sent emergencyAlertMessage because EmergencyAlertCallTriggerMessage is not Activated "
            )
            return
        }
        val state = EmergencyMessageSettings.getEmergencyMessageButtonState()
        val imTheOnlyOneInEmergencyAlertDestinations =
            EmergencyMessageSettings.isEmergencyMessageImOnlyRecipient()
        val tag = Pair.create("EmergencyAlertProviderImpl", "triggerEmergencyAlertMessage")
        Logger.d(
            tag,
            "EMERGENCY",
            "imTheOnlyOneInEmergencyAlertDestinations = $imTheOnlyOneInEmergencyAlertDestinations"
        )
        val emergencyDestinations = EmergencyMessageSettings.getEmergencyMessageRecipients()
        // No alert is raised when the user is the only recipient, when the stored recipients
        // string has no characters, or when the button state is 2.
        if (imTheOnlyOneInEmergencyAlertDestinations || StringFormatter.length(emergencyDestinations) <= 0 || state == 2) return
        // State 1 is what createEmergencyMessageThreadEntity stores once an alert thread exists,
        // so this return stops a second alert while that state holds; only other states continue.
        if (state == 1) return
        val longClickType = EmergencyMessageSettings.getEmergencyMessageType()
        // For example, a stored type of 2 gives level 4 and any other type gives 1; the value is
        // only written to the log below.
        val alertLevel = if (longClickType == 2L) 4 else 1
        Logger.d(
            tag,
            "EMERGENCY",
            "long click on Emergency Alert button  from MainActivity : send CUSTOM alert $alertLevel"
        )
        // Runs on the IO dispatcher because the creation path does database work; the ApiResult it
        // returns is not inspected here.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            createEmergencyMessageThreadEntity(null, 4)
        }
    }

    @Suppress(
        "CyclomaticComplexMethod", "LongMethod", "ReturnCount",
        "ComplexMethod", "LongMethod"
    )
    /**
     * Returns Error code 1 when no destinations are stored, when the message cannot be mapped, or
     * when the send fails. It returns Error code 2 when no thread can be created, and otherwise
     * Success with the new thread's priority, which serves as its id.
     */
    suspend fun createEmergencyMessageThreadEntity(
        stwRecipients: List<STWRecipient>?,
        alertType: Int
    ): ApiResult<Any> {
        val emergencyAlertDestinations = EmergencyMessageSettings.getEmergencyMessageRecipients()
        // if no destination selected then error
        if (emergencyAlertDestinations.isEmpty()) {
            Logger.w(
                Pair.create(
                    "EmergencyAlertProviderImpl",
                    "createEmergencyMessageThreadEntity"
                ),
                "EMERGENCY",
                "Emergency alert destination is empty"
            )
            return ApiResult.Error(
                EmergencyAlertError(
                    1,
                    "Emergency alert destinations is empty or null"
                )
            )
        }
        val tag = Pair.create(
            "EmergencyAlertProviderImpl",
            "createEmergencyMessageThreadEntity"
        )
        Logger.d(
            tag,
            "EMERGENCY",
            "emergencyAlertDestinations = $emergencyAlertDestinations"
        )
        val context = SdkEnvironment.sdkState.context
        // The current user's contact is looked up only to name the conversation; it stays null
        // when the login is empty or no contact entity is found.
        var currentSubscriber: STWContact? = null
        val login = AccountManager.getUserName(context)
        if (login.isNotEmpty()) {
            val contactWithPhones = ContactApiHelper.findContact(
                DatabaseProvider,
                context,
                login
            )

            val currentUserContact = contactWithPhones?.contactEntity
            if (contactWithPhones != null && currentUserContact != null) {
                currentSubscriber = STWSubscriber(
                    context,
                    currentUserContact,
                    contactWithPhones.phonesEntity
                )
            }
        }
        val alerterNumber = AccountManager.getUserName(context)
        // Configured recipients come first, followed by the caller's extra recipients; a null list
        // adds none.
        val allDestinations = EmergencyHelper.getEmergencyRecipients(emergencyAlertDestinations) +
            (stwRecipients ?: listOf())

        val uniqueDestinations = mutableListOf<STWRecipient>()
        // Only single recipients whose international number equals the user's login are skipped,
        // so the alerter is not messaged; group entries and any other repeated entries are kept.
        allDestinations.forEach { recipient ->
            if (recipient is STWRecipientSingle && recipient.internationalNumber == alerterNumber) {
                return@forEach  // continue
            }
            uniqueDestinations.add(recipient)
        }

        Logger.d(tag, "EMERGENCY", "stwRecipients $uniqueDestinations")

        // The display name is preferred, then the formatted login number, then an empty string;
        // with an empty name the conversation name ends in a trailing space after the title.
        val groupName: String = if (currentSubscriber != null) {
            currentSubscriber.displayName ?: ""
        } else {
            CommonUtil.formatPhoneNumber(context, alerterNumber) ?: ""
        }

        val conversationName =
                EmergencyMessageCreatorHelper.alertTitle(context, alertType) + " " +
            groupName
        Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "getThreadIdForEmergencyAlert"),
            "EMERGENCY",
            "conversationName : $conversationName"
        )
        // A null conversation aborts with Error code 2 before any alert state is written.
        val groupThreadEntity: ThreadEntity = MessagingRepository2
            .createConversationForRecipients(
                context,
                conversationName,
                2,
                uniqueDestinations,
                false,
                null,
                false
            ) ?: run {
            Logger.w(
                Pair.create(
                    "EmergencyAlertProviderImpl",
                    "getThreadIdForEmergencyAlert"
                ),
                "EMERGENCY",
                "Thread can not be created for current emergency conversation"
            )
            return ApiResult.Error(
                EmergencyAlertError(
                    2,
                    "Thread can not be created for current emergency conversation"
                )
            )
        }

        // set emergency alert to on
        groupThreadEntity.emergencyAlertState = 1L
        // The alert level is the caller's alertType, so the main activity path stores 4.
        groupThreadEntity.emergencyAlertLevel = alertType.toLong()
        groupThreadEntity.alertType = 1L
        groupThreadEntity.alerterNumber = alerterNumber
        val update = DatabaseProvider.getInstance(context).threadDao()
            .update(groupThreadEntity)
        // When the row update changes anything, the cached thread with this id is dropped from
        // ThreadDataProvider, so the cache does not keep the copy without the alert fields.
        if (update != 0) {
            ThreadDataProvider.getInstance()
                .removeThreadById(groupThreadEntity.priority.toString())
        }
        Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "getThreadIdForEmergencyAlert"),
            "EMERGENCY",
            "New emergency thread added successfully"
        )
        // The thread's priority doubles as its id string here, in the saved settings, in the
        // dispatched event and in the success result.
        val threadId = groupThreadEntity.priority.toString()

        val emergencyMsg = EmergencyMessageCreatorHelper.constructEmergencyMessage(
            threadId,
            alertType
        )
        // The message is built for the thread id above, so it can only be made after the thread
        // exists.
        val emergencyMessageEntity = MessageMapper.toMessageEntity(emergencyMsg) ?: return ApiResult.Error(
            EmergencyAlertError(
                1,
                "Emergency message is null"
            )
        )
        Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "getThreadIdForEmergencyAlert"),
            "EMERGENCY",
            "New emergency mgmMessage created successfully => $emergencyMessageEntity"
        )
        // The thread id and button state 1 are stored and the state event is dispatched before the
        // send, so listeners see the alert as pending even while the send is still running.
        EmergencyMessageSettings.putEmergencyMessageCurrentThreadId(groupThreadEntity.priority.toString())
        Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "getThreadIdForEmergencyAlert"),
            "EMERGENCY",
            "update emergency button state to PENDING"
        )
        EmergencyMessageSettings.putEmergencyMessageButtonState(1)
        Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "getThreadIdForEmergencyAlert"),
            "EMERGENCY",
            "emergencyMessageEntity ${emergencyMessageEntity.body}"
        )
        EmergencyEventBus.getInstance().dispatchEvent(
            EmergencyEvents.EmergencyAlertEvents.EmergencyStateChanged(
                groupThreadEntity.priority.toString(),
                1
            )
        )

        // No location attachment is passed, so sendEmergencyMessage inserts no attachment row for
        // this message.
        val sendEmergencyMessage = sendEmergencyMessage(
            emergencyMessageEntity,
            null
        )

        if (!sendEmergencyMessage) {
            Logger.w(
                Pair.create(
                    "EmergencyAlertProviderImpl",
                    "getThreadIdForEmergencyAlert"
                ),
                "EMERGENCY",
                "failed to create and send emergency message"
            )
            return ApiResult.Error(
                EmergencyAlertError(
                    1,
                    "Emergency alert message is null"
                )
            )
        } else {
            GeolocationManager
                .enableGeolocationEmergencyMode(context, true)
            val geolocationDuration = EmergencyMessageSettings.getEmergencyGeolocationHours()
            // The stored hours are converted to milliseconds; for example, 2 hours gives 2 * 3600
            // * 1000 = 7,200,000.
            setGeolocationDuration(context, geolocationDuration * 3600 * 1000L)
        }

        // The non-null assertion throws a NullPointerException if the saved thread has no
        // priority.
        return ApiResult.Success(groupThreadEntity.priority!!)
    }

}
