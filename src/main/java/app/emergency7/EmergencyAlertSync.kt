/*
 * Keeps the locally stored emergency state in step with server-side changes. Button-state changes
 * are written to EmergencyMessageSettings and then broadcast on EmergencyEventBus.
 * Acknowledgements are matched against EmergencyAlertManager's current thread id, and alert-off
 * messages clear that id and the stored current thread. Profile updates overwrite the stored
 * emergency-message settings. The object holds no fields, so all shared state lives in
 * EmergencyMessageSettings, EmergencyAlertManager and the thread cache. postEmergencyStateChanged
 * is the common exit of the off-handlers, and handleNewEmergencyAlert ends by recomputing the
 * only-recipient flag and announcing feature changes when anything differed.
 */
package app.emergency7

import account.AccountManager
import core.SdkEnvironment
import app.data.entity.MessageEntity
import app.data.entity.ThreadEntity
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.service.EmergencyAlertManager
import app.media.AudioHelper
import app.media.StringUtil
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents.EmergencyAlertEvents
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents.EmergencyAlertEvents.EmergencyAlertOffStatus
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyAmbientListeningOffStatus
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import emergency3.EmergencyEventBus

/**
 * Syncs emergency alert state and emergency message settings
 */
object EmergencyAlertSync {

    /**
     * Updates the emergency button state and posts the change for the given thread
     */
    fun postEmergencyStateChanged(
        emergencyButtonState: Int,
        threadId: String
    ) {
        Logger.d(
            Pair.create("EmergencyAlertSync", "dispatchConstructServiceMessageOn"),
            "EMERGENCY",
            "dispatch emergency alert state changed : $emergencyButtonState"
        )
        // The state is stored before the event is dispatched, so a subscriber that reads
        // EmergencyMessageSettings when the event arrives already sees the new value.
        EmergencyMessageSettings.putEmergencyMessageButtonState(
            emergencyButtonState
        )
        Logger.d(
            Pair.create("EmergencyAlertSync", "dispatchEmergencyStateChanged"),
            "EMERGENCY",
            "update emergency button state to $emergencyButtonState"
        )
        // The event carries the thread id as the conversation id, so subscribers can tell which
        // thread the state belongs to, while the stored button state is a single value for all
        // threads.
        EmergencyEventBus.dispatchEvent(
            EmergencyAlertEvents.EmergencyStateChanged(
                conversationId = threadId,
                state = emergencyButtonState
            )
        )
    }

    /**
     * On emergency acknowledged received
     * @param threadEntity
     */
    fun onEmergencyAcknowledgedReceived(threadEntity: ThreadEntity?) {
        // The thread id is taken from the entity's priority field, the same field the other
        // methods render as the thread id; a null entity or a null priority logs a warning and
        // returns without any effect.
        val threadId = threadEntity?.priority ?: kotlin.run {
            Logger.w(
                Pair.create("EmergencyAlertSync", "onEmergencyAcknowledgedReceived"),
                "EMERGENCY",
                "threadId is empty!"
            )
            return
        }
        // Only an acknowledgement for the thread the manager currently tracks is acted on; the
        // priority is trimmed as text before comparing, and a null current id skips everything.
        if (EmergencyAlertManager.currentThreadId != null && threadId.toString()
                .trim() == EmergencyAlertManager.currentThreadId
        ) {
            EmergencyAlertManager.currentThreadId?.let {
                EmergencyEventBus.dispatchEvent(
                    EmergencyAlertEvents.EmergencyAcknowledged(it)
                )
            }

            // A null session list also makes the search below return null, which counts as no
            // emergency call.
            val voipSessionsList = VoipSessionManager.getInstance().voipSessions
            val isEmergencyCallActive =
                voipSessionsList?.find { it.parameters?.isEmergencyCall == true }
            // Audio is restored only when no session is flagged as an emergency call, so an
            // ongoing emergency call keeps whatever audio mode it set.
            if (isEmergencyCallActive == null) {
                /*
                no emergency call is active, restore the normal audio mode
                 */
                AudioHelper.getInstance().setNormalAudioMode()
            }
        }
    }

    /**
     * Emergency alert (alert type 1) turned OFF on this thread (its alert state is already stored
     * as 4): the cached thread is dropped, the current sent-emergency thread id is cleared when it
     * is this thread, and the button state goes back to 0. Alert type 4 (ambient listening) has
     * its own in EmergencyAmbientListeningHelper.
     */
    fun synchronizeEmergencyThreadWhenStateIsOff(emergencyThreadEntity: ThreadEntity) {
        // The thread id is the entity's priority rendered as a string, as everywhere in this sync.
        val threadId = emergencyThreadEntity.priority.toString()
        // Evicting the cached thread makes later lookups read the stored row, whose alert state
        // has already been written.
        ThreadDataProvider.getInstance().removeThreadById(threadId)
        // The stored current thread id is cleared only when it points at this thread, so an alert
        // running on another thread keeps its id.
        if (EmergencyMessageSettings.getEmergencyMessageCurrentThreadId() == threadId) {
            EmergencyMessageSettings.putEmergencyMessageCurrentThreadId("")
        }
        // Zero resets the emergency button for this thread and broadcasts the change through the
        // shared path above.
        postEmergencyStateChanged(0, threadId)
    }

    /**
     * Handle on emergency alert off
     * @param threadEntity
     * @param messageEntity
     * @param isResyncing
     */
    fun handleOnEmergencyAlertOff(
        threadEntity: ThreadEntity,
        messageEntity: MessageEntity?,
        isResyncing: Boolean
    ) {
        Logger.d(
            Pair.create("EmergencyAlertSync", "handleOnEmergencyAlertOff"),
            "EMERGENCY",
            "threadEntity.getAlertType() = " + threadEntity.alertType
        )
        // While resyncing, the button is reset and the stored current thread id is cleared even
        // when the entity has no priority to name the thread.
        if (isResyncing) {
            threadEntity.priority?.let {
                postEmergencyStateChanged(
                    0, it.toString()
                )
            }
            EmergencyMessageSettings.putEmergencyMessageCurrentThreadId("")
        }
        // The off-status events and the manager cleanup need the service message; when it is null
        // only a warning is logged.
        messageEntity?.let {
            threadEntity.alertType?.run {
                // Alert type 1 is the emergency alert and type 4 is ambient listening; any other
                // or null type sends no event. Missing values default to a deleted type of 0 and
                // an empty retry-count text.
                if (this == 1L) {
                    EmergencyEventBus.dispatchEvent(
                        EmergencyAlertOffStatus(
                            it.deletedType ?: 0, it.retryCount?.toString() ?: "",
                            2
                        )
                    )
                } else if (this == 4L) {
                    EmergencyEventBus.dispatchEvent(
                        EmergencyAmbientListeningOffStatus(
                            it.deletedType ?: 0, it.retryCount?.toString() ?: "",
                            2
                        )
                    )
                }
            }
            // The manager's current thread id is compared with the message's retryCount rendered
            // as text, and it is blanked only on a match.
            if (EmergencyAlertManager.currentThreadId == it.retryCount.toString()) {
                EmergencyAlertManager.currentThreadId = ""
            }
        } ?: Logger.w(
            Pair.create("EmergencyAlertSync", "handleOnEmergencyAlertOff"),
            "EMERGENCY",
            "service message is null "
        )
    }


    /**
     * Handle new emergency alert
     * @param emergencyMessageAllowed
     * @param emergencyMessageEnabled
     * @param emergencyMessageProfileMap
     */
    fun handleNewEmergencyAlert(
        emergencyMessageAllowed: Boolean,
        emergencyMessageEnabled: Boolean,
        emergencyMessageProfileMap: MutableMap<String?, Any?>?
    ) {
        Logger.d(
            Pair.create("EmergencyAlertSync", "handleNewEmergencyAlert"),
            "EMERGENCY",
            "handle new smart ms preference"
        )
        // haveChanges tracks the two top-level flags and itemChange tracks the profile fields;
        // they are merged before deciding whether to recompute and announce.
        var haveChanges = false
        if (emergencyMessageAllowed != EmergencyMessageSettings.isEmergencyMessageAllowed(SdkEnvironment.sdkState.context)) {
            EmergencyMessageSettings.putEmergencyMessageAllowed(emergencyMessageAllowed)
            haveChanges = true
        }
        if (emergencyMessageEnabled != EmergencyMessageSettings.isEmergencyStatusEnabled(SdkEnvironment.sdkState.context)) {
            EmergencyMessageSettings.putEmergencyMessageStatus(emergencyMessageEnabled)
            haveChanges = true
        }
        var itemChange = false
        // A null profile map means the profile was removed, so the stored profile is reset to its
        // defaults.
        if (emergencyMessageProfileMap == null) {
            Logger.w(
                Pair.create("EmergencyAlertSync", "handleEmergencyMessageProfile"),
                "EMERGENCY",
                "emergencyMessageProfileMap is null "
            )

            // The defaults check covers five values: type 0, delay 0, empty text, 30 inactivity
            // and blank recipients. The reset below also writes the connected-channel flag and the
            // geolocation hours.
            val profileInitialState =
                EmergencyMessageSettings.getEmergencyMessageType() == 0L && EmergencyMessageSettings.getEmergencyMessageCustomDelay() == 0L && StringUtil.areEqual(
                    EmergencyMessageSettings.getEmergencyMessageCustomText(), ""
                ) && EmergencyMessageSettings.getEmergencyMessageStandardInactivityTime() == 30L && EmergencyMessageSettings.getEmergencyMessageRecipients()
                    .trim().isEmpty()


            if (!profileInitialState) {
                Logger.d(
                    Pair.create("EmergencyAlertPrefHelper", "isProfileParamChanged"),
                    "EMERGENCY",
                    " reset emergency Profile params "
                )
                EmergencyMessageSettings.putEmergencyMessageType(0)
                EmergencyMessageSettings.putEmergencyMessageCustomDelay(0)
                EmergencyMessageSettings.putEmergencyMessageRecipients("")
                EmergencyMessageSettings.putEmergencyMessageStandardInactivityTime(30)
                EmergencyMessageSettings.putEmergencyMessageCustomText("")
                EmergencyMessageSettings.setAllowConnectedChannelRecipients(false)
                EmergencyMessageSettings.putEmergencyGeolocationHours(0)
                itemChange = true
            }
        } else {
            Logger.d(
                Pair.create("EmergencyAlertSync", "handleEmergencyMessageProfile"),
                "EMERGENCY",
                "handleEmergencyMessageProfile $emergencyMessageProfileMap"
            )

            // A key present with a null value resets the type to 0. Numbers arrive as Double and
            // are truncated, so 2.0 becomes 2.
            if (emergencyMessageProfileMap.containsKey("Type")) {
                val emergencyType =
                    if (emergencyMessageProfileMap["Type"] != null) (emergencyMessageProfileMap["Type"] as Double).toLong() else 0L
                if (EmergencyMessageSettings.getEmergencyMessageType() != emergencyType) {
                    EmergencyMessageSettings.putEmergencyMessageType(emergencyType)
                    // Type 0 also forgets the current emergency thread.
                    if (emergencyType == 0L) {
                        EmergencyMessageSettings.putEmergencyMessageCurrentThreadId("")
                    }
                    itemChange = true
                }
            }

            // Unlike Type, a null CustomDelay leaves the stored delay untouched.
            if (emergencyMessageProfileMap.containsKey("CustomDelay")) {
                val timeIntervalInactivity =
                    if (emergencyMessageProfileMap["CustomDelay"] != null) (emergencyMessageProfileMap["CustomDelay"] as Double).toLong() else null
                if (timeIntervalInactivity != null) {
                    if (timeIntervalInactivity != EmergencyMessageSettings.getEmergencyMessageCustomDelay()) {
                        EmergencyMessageSettings.putEmergencyMessageCustomDelay(
                            timeIntervalInactivity
                        )
                        itemChange = true
                    }
                }
            }
            // The text is written and counted as a change whenever the key is present, even when
            // it equals the stored text; a null value stores an empty string.
            if (emergencyMessageProfileMap.containsKey("CustomText")) {
                val customText =
                    if (emergencyMessageProfileMap["CustomText"] != null) emergencyMessageProfileMap["CustomText"] as String else ""
                EmergencyMessageSettings.putEmergencyMessageCustomText(customText)
                itemChange = true
            }
            // As with CustomText, this always counts as a change when the key is present; a null
            // value stores the default of 30.
            if (emergencyMessageProfileMap.containsKey("StandardInactivityTime")) {
                val standardInactiviyTime =
                    if (emergencyMessageProfileMap["StandardInactivityTime"] != null) (emergencyMessageProfileMap["StandardInactivityTime"] as Double).toLong() else 30L
                EmergencyMessageSettings.putEmergencyMessageStandardInactivityTime(
                    standardInactiviyTime
                )
                itemChange = true
            }
            // Recipients are compared as sets in both directions, so order and duplicates do not
            // matter: "a,b" against stored "b,a,a" is no change. A null value against a stored ""
            // compares an empty list with [""], so it counts as a change and writes "".
            if (emergencyMessageProfileMap.containsKey("Recipients")) {
                var recipients: List<String>
                val message = emergencyMessageProfileMap["Recipients"] as String?

                val old = EmergencyMessageSettings.getEmergencyMessageRecipients()

                recipients = message?.split(",") ?: emptyList()
                val oldRecipients = old.split(",")

                // compare it with old value
                if (!recipients.containsAll(oldRecipients) || !oldRecipients.containsAll(recipients)) {
                    EmergencyMessageSettings.putEmergencyMessageRecipients(message ?: "")
                    Logger.d(
                        Pair.create("EmergencyAlertSync", "handleEmergencyMessageProfileChanged"),
                        "EMERGENCY",
                        " recipients $message"
                    )
                    itemChange = true
                }
            }
            // The value must be a Boolean; a null or non-Boolean value fails the cast with an
            // exception.
            if (emergencyMessageProfileMap.containsKey("AllowConnectedChannelRecipients")) {
                val allowPairedGroupCalls =
                    emergencyMessageProfileMap["AllowConnectedChannelRecipients"] as Boolean
                if (EmergencyMessageSettings.allowConnectedChannelRecipients() != allowPairedGroupCalls) {
                    EmergencyMessageSettings.setAllowConnectedChannelRecipients(
                        allowPairedGroupCalls
                    )
                    itemChange = true
                }
            }
            // How long the emergency geolocation of an alert lasts (hours; 0: until the alert stops).
            if (emergencyMessageProfileMap.containsKey("GeolocationHours")) {
                // A missing number or a null value gives 0; as above, a Double such as 12.0 is
                // truncated to 12.
                val geolocationHours = (emergencyMessageProfileMap["GeolocationHours"] as Double?)?.toLong() ?: 0L
                if (EmergencyMessageSettings.getEmergencyGeolocationHours() != geolocationHours) {
                    EmergencyMessageSettings.putEmergencyGeolocationHours(geolocationHours)
                    itemChange = true
                }
            }
            Logger.d(
                Pair.create("EmergencyAlertSync", "handleEmergencyMessageProfile"),
                "EMERGENCY",
                "haveChanges $itemChange"
            )
        }

        if (itemChange) haveChanges = true
        Logger.d(
            Pair.create("EmergencyAlertSync", "handleNewEmergencyMessageSettings"),
            "EMERGENCY",
            "haveChanges == $haveChanges"
        )


        // The only-recipient flag is recomputed from the stored recipients and written even when
        // it stays false, for example when the list is empty.
        if (haveChanges) {
            var imTheOnlyOneInEmergencyDestination = false
            val smartMSId = AccountManager.getUserName(SdkEnvironment.sdkState.context)
            val emergencyMessageDestinations =
                EmergencyMessageSettings.getEmergencyMessageRecipients()
            if (emergencyMessageDestinations.isEmpty()) {
                Logger.w(
                    Pair.create("EmergencyAlertPrefHelper", "updateImTheOnlyOneInEmergencyAlertDestinations"),
                    "EMERGENCY",
                    "Emergency alert destination is null"
                )
            } else {
                // Trailing empty pieces are dropped, so "123@srv," yields a single destination.
                val alertDestinations =
                    emergencyMessageDestinations.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                // The two size tests together mean exactly one destination, and that destination
                // must contain "@".
                if (alertDestinations.size <= 1 && alertDestinations.size == 1 && alertDestinations[0].contains("@")) {
                    val multipartContactNumber =
                        alertDestinations[0].split("@".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    // The part before the first "@" is compared with the account user name, so
                    // "123@srv" with user name "123" sets the flag to true.
                    imTheOnlyOneInEmergencyDestination =
                        multipartContactNumber[0] == smartMSId
                }
            }

            Logger.i(
                Pair.create("EmergencyAlertPrefHelper", "updateImTheOnlyOneInEmergencyAlertDestinations"),
                "EMERGENCY",
                "emergencyMessageImOnlyRecipient = $imTheOnlyOneInEmergencyDestination"
            )
            EmergencyMessageSettings.setEMESchedulerIsOnlyRecipient(
                imTheOnlyOneInEmergencyDestination
            )
            // The active flag is read after all settings writes above, so the event reflects the
            // new profile.
            val emergencyMessageActive = EmergencyMessageSettings.isEmergencyMessageActive()
            Logger.d(
                Pair.create("EmergencyAlertSync", "handleNewEmergencyMessageSettings"),
                "EMERGENCY",
                "emergencyMessageType == ${EmergencyMessageSettings.getEmergencyMessageType()}"
            )
            EmergencyEventBus.dispatchEvent(
                EmergencyEvents.EmergencyFeaturesChanged(
                    emergencyMessageActive, "emergency.message.features.changed"
                )
            )
        }
    }
}
