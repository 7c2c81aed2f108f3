/*
 * Keeps the stored ambient-listening flags and emergency profile in step with incoming values, and
 * tells listeners when anything was written. syncAmbientListeningSettings first writes the two
 * flags. It then either resets the profile to defaults when there is no change map, or applies
 * each key present in the map. Only when something was written does it recompute whether the user
 * is the sole recipient and dispatch EmergencyFeaturesChanged on EmergencyEventBus.
 * synchronizeEmergencyThreadWhenStateIsOff updates a thread row, drops it from ThreadDataProvider,
 * clears a matching sent-thread id, and ends by calling dispatchConstructServiceMessageOn, which
 * publishes a state-changed event for that thread id.
 */
package app.emergency7

import account.AccountManager
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import utils.EmergencyAmbientListeningPrefs
import app.data.entity.ThreadEntity
import emergency3.EmergencyEventBus
import prefs.PreferenceProvider
import text.StringFormatter

/**
 * Holds no fields; it works only on state kept by the preference helpers, the database,
 * ThreadDataProvider and the event bus.
 */
object EmergencyAmbientListeningHelper {

    /**
     * The two Booleans are the incoming settings. changedValues is either null, which means reset
     * the profile, or a map holding only the profile keys to apply; keys absent from the map leave
     * their stored value untouched.
     */
    fun syncAmbientListeningSettings(
        isEmergencyAmbientListeningAllowed: Boolean,
        isEmergencyAmbientListeningStatusEnabled: Boolean,
        changedValues: Map<String, Any>?,
    ) {
        // Set by any write to the two flags or to the profile in the map branch, and it alone
        // decides whether the recipient flag is recomputed and the features event sent.
        var haveChanges = false

        val wasEmergencyAmbientListeningAllowed = EmergencyAmbientListeningPrefs.isAmbientListeningAllowed()
        // Writes only on a difference, so repeating the same settings leaves haveChanges false and
        // sends no event.
        if (isEmergencyAmbientListeningAllowed != wasEmergencyAmbientListeningAllowed) {
            Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "isEmergencyAmbientListeningAllowed"), "EMERGENCY", "put is Emergency Ambient Listening Allowed $isEmergencyAmbientListeningAllowed")
            PreferenceProvider.getPreferences().putBoolean("AllowAmbientListening", isEmergencyAmbientListeningAllowed)
            haveChanges = true
        }

        // Reads false when the key was never written, so a first sync with status true stores true
        // and counts as a change.
        var wasEmergencyAmbientListeningStatusEnabled = PreferenceProvider.getPreferences().getBoolean("AmbientListeningStatus", false)
        Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "isEmergencyAmbientListeningStatusEnabled"), "EMERGENCY", "is Emergency Ambient Listening Status Enabled $wasEmergencyAmbientListeningStatusEnabled")
        if (isEmergencyAmbientListeningStatusEnabled != wasEmergencyAmbientListeningStatusEnabled) {
            Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "isEmergencyAmbientListeningStatusEnabled"), "EMERGENCY", "put is Emergency Ambient Listening Status Enabled $isEmergencyAmbientListeningStatusEnabled")
            PreferenceProvider.getPreferences().putBoolean("AmbientListeningStatus", isEmergencyAmbientListeningStatusEnabled)
            haveChanges = true
        }

        // With no map, every profile field goes back to its default. This reset does not set
        // haveChanges, so on its own it triggers no recomputation and no event.
        if (null == changedValues) {
            // Each of these seven Booleans is true when its field already holds its default: empty
            // text, -1 or false.
            var emergencyAmbientListeningProfile = EmergencyAmbientListeningPrefs.getEmergencyProfileUuid().trim().isEmpty()
            val corruptedEIOrganizationId: Boolean = EmergencyAmbientListeningPrefs.getEmergencyOrganizationId() == -1L

            val corruptedEICallActivated = !EmergencyAmbientListeningPrefs.isEmergencyActivated()
            val corruptedEIShowConversation = !EmergencyAmbientListeningPrefs.isEmergencyShowConversation()

            var corruptedEILabel = EmergencyAmbientListeningPrefs.getEmergencyProfileLabel().trim().isEmpty()
            var corruptedEIListRecipients = EmergencyAmbientListeningPrefs.getEmergencyRecipient().trim().isEmpty()
            var corruptedEIProfileRights = EmergencyAmbientListeningPrefs.getEmergencyProfileRights().trim().isEmpty()

            // resets the whole profile as soon as any stored value differs from its default
            if (!emergencyAmbientListeningProfile || !corruptedEIOrganizationId || !corruptedEILabel || !corruptedEICallActivated || !corruptedEIShowConversation || !corruptedEIProfileRights || !corruptedEIListRecipients ) {
                EmergencyAmbientListeningPrefs.setEmergencyProfileUuid("")
                EmergencyAmbientListeningPrefs.setEmergencyOrganizationId(-1)
                EmergencyAmbientListeningPrefs.setEmergencyProfileLabel("")
                EmergencyAmbientListeningPrefs.setEmergencyActivated(false)
                EmergencyAmbientListeningPrefs.setEmergencyShowConversation(false)
                EmergencyAmbientListeningPrefs.setEmergencyRecipient("")
                EmergencyAmbientListeningPrefs.setEmergencyProfileRights("")
            }
        } else {
            Logger.d(Pair.create("EmergencyAmbientListeningSync", "handleEmergencyAmbientListeningProfile"), "EMERGENCY", "handleEmergencyAmbientListeningProfileChanged ${changedValues}")
            var profileHaveChanges = false

            // UUID, label and profile rights compare ignoring case, so an incoming ABC against a
            // stored abc is not written and counts as no change. A null value never equals the
            // stored text, so it is always written as an empty string and counts as a change, even
            // when the stored text was already empty.
            if (changedValues.containsKey("EmergencyAmbientListeningCallProfileUuid")) {
                val emergencyAmbientListeningProfile = changedValues["EmergencyAmbientListeningCallProfileUuid"] as String?
                if (!EmergencyAmbientListeningPrefs.getEmergencyProfileUuid().equals(emergencyAmbientListeningProfile, ignoreCase = true)) {
                    EmergencyAmbientListeningPrefs.setEmergencyProfileUuid(emergencyAmbientListeningProfile ?: "")
                    profileHaveChanges = true
                }
            }

            if (changedValues.containsKey("OrganizationId")) {
                // The value must be a non-null Long. An Int or null makes the cast throw, which
                // ends the sync with earlier writes kept and no event sent.
                val organizationId = changedValues["OrganizationId"] as Long
                if (EmergencyAmbientListeningPrefs.getEmergencyOrganizationId() != organizationId) {
                    EmergencyAmbientListeningPrefs.setEmergencyOrganizationId(organizationId)
                    profileHaveChanges = true
                }
            }

            if (changedValues.containsKey("Label")) {
                val label = changedValues["Label"] as String?
                if (!EmergencyAmbientListeningPrefs.getEmergencyProfileLabel().equals(label, ignoreCase = true)) {
                    EmergencyAmbientListeningPrefs.setEmergencyProfileLabel(label ?: "")
                    profileHaveChanges = true
                }
            }

            if (changedValues.containsKey("EmergencyAmbientListeningCallActivated")) {
                // Like OrganizationId, this needs a non-null Boolean or the cast throws.
                val callActivated = changedValues["EmergencyAmbientListeningCallActivated"] as Boolean
                if (EmergencyAmbientListeningPrefs.isEmergencyActivated() != callActivated) {
                    EmergencyAmbientListeningPrefs.setEmergencyActivated(callActivated)
                    profileHaveChanges = true
                }
            }

            if (changedValues.containsKey("EmergencyAmbientListeningShowConversation")) {
                val showConversation = changedValues["EmergencyAmbientListeningShowConversation"] as Boolean
                if (EmergencyAmbientListeningPrefs.isEmergencyShowConversation() != showConversation) {
                    EmergencyAmbientListeningPrefs.setEmergencyShowConversation(showConversation)
                    profileHaveChanges = true
                }
            }

            if (changedValues.containsKey("EmergencyListRecipients")) {
                // Unlike the other text fields, recipients compare exactly, case included. A null
                // value counts as a change and is stored as empty.
                val imListRecipients = changedValues["EmergencyListRecipients"] as String?
                if (imListRecipients != EmergencyAmbientListeningPrefs.getEmergencyRecipient()) {
                    EmergencyAmbientListeningPrefs.setEmergencyRecipient(imListRecipients ?: "")
                    profileHaveChanges = true
                }
            }

            if (changedValues.containsKey("ProfileRights")) {
                val profileRights = changedValues["ProfileRights"] as String?
                if (!EmergencyAmbientListeningPrefs.getEmergencyProfileRights().equals(profileRights, ignoreCase = true)) {
                    EmergencyAmbientListeningPrefs.setEmergencyProfileRights(profileRights ?: "")
                    profileHaveChanges = true
                }
            }

            Logger.d(Pair.create("EmergencyAmbientListeningSync", "handleEmergencyAmbientListeningProfile"), "EMERGENCY", "haveChanges == ${profileHaveChanges}")
            if (profileHaveChanges) {
                haveChanges = true
            }
        }
        Logger.d(Pair.create("EmergencyAmbientListeningSync", "handleNewEmergencyAmbientListeningSettings"), "EMERGENCY", "haveChanges ${haveChanges}")
        if (haveChanges) {
            val phoneNumber: String? = AccountManager.getUserName(SdkEnvironment.sdkState.context)
            val emergencyListDestination = EmergencyAmbientListeningPrefs.getEmergencyRecipient()


            // The user is the sole recipient only when the stored list has exactly one entry
            // containing an @ and the part before the first @ equals the account user name.
            var imTheOnlyOneInEmergencyDestination = false

            if (StringFormatter.length(emergencyListDestination) == 0) {
                Logger.w(Pair.create("EmergencyAmbientListeningPrefHelper", "updateImTheOnlyOneInEmergencyAmbientListeningDestinations"), "EMERGENCY", "Emergency alert destination is null")
                imTheOnlyOneInEmergencyDestination = false
            } else {
                // split using COMMA SEPARATOR, dropping trailing empty entries
                val cleanRecipients: List<String> = emergencyListDestination.split(",".toRegex()).dropLastWhile { it.isEmpty() }

                // Worked cases: '12345@host,' splits to ['12345@host', ''] and trims to one entry,
                // giving true when the user name is 12345. 'a@x,b@y' has two entries and '12345'
                // has no @, so both stay false.
                if (cleanRecipients.size <= 1) {
                    if (cleanRecipients.size == 1 && cleanRecipients[0].contains("@")) {
                        // split using AT SEPARATOR
                        val recipientParts = cleanRecipients[0].split("@".toRegex()).dropLastWhile { it.isEmpty() }
                        // the number found is my phone number
                        imTheOnlyOneInEmergencyDestination = recipientParts[0] == phoneNumber
                    }
                }
            }

            Logger.i(Pair.create("EmergencyAmbientListeningPrefHelper", "updateImTheOnlyOneInEmergencyAmbientListeningDestinations"), "EMERGENCY", "emergencyMessageImOnlyRecipient = $imTheOnlyOneInEmergencyDestination")
            Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "isEmergencyAmbientListeningImOnlyRecipient"), "EMERGENCY", "put isEmergencyAmbientListeningImOnlyRecipient $imTheOnlyOneInEmergencyDestination")

            // Written on every sync that changed something, even when the result equals the stored
            // value.
            PreferenceProvider.getPreferences().putBoolean("emergency_ambient_listening_im_only_recipient", imTheOnlyOneInEmergencyDestination)

            // calculate is allowed of emergency response
            val emergencyAmbientListeningIsAllowed = EmergencyAmbientListeningPrefs.isEmergencyCallAllowed()
            Logger.d(Pair.create("EmergencyAmbientListeningSync", "handleNewEmergencyAmbientListeningSettings"), "EMERGENCY", "isAllowed $emergencyAmbientListeningIsAllowed")

            // The event carries the value from isEmergencyCallAllowed(), not the
            // isEmergencyAmbientListeningAllowed parameter.
            val emergencyFeaturesChanged = EmergencyEvents.EmergencyFeaturesChanged(emergencyAmbientListeningIsAllowed, "emergency.ambient.features.changed")
            EmergencyEventBus.dispatchEvent(emergencyFeaturesChanged)

        }
    }

    /**
     * Marks the given thread as ended by setting alertType and emergencyAlertLevel, then saves the
     * row. The thread id used throughout is the entity's priority field as text.
     */
    suspend fun synchronizeEmergencyThreadWhenStateIsOff(emergencyThreadEntity: ThreadEntity) {
        Logger.d(Pair.create("EmergencyAmbientListeningSync", "synchronizeEmergencyThreadWhenStateIsOff"), "EMERGENCY", "init synchro emergency ambient listening  OFF ")
        val threadId = emergencyThreadEntity.priority.toString()

        emergencyThreadEntity.alertType = 4L
        emergencyThreadEntity.emergencyAlertLevel = 1L
        val result = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context)
                .threadDao().update(emergencyThreadEntity)

        // A zero count means no row was updated, so ThreadDataProvider keeps the thread.
        if (result != 0) {
            // thread entity updated
            ThreadDataProvider.getInstance().removeThreadById(emergencyThreadEntity.priority.toString())
        }

        // Set currentSentEmergencyThreadId empty if the thread received is the same
        val currentSentEmergencyThreadId: String = EmergencyAmbientListeningPrefs.getSentEmergencyThreadId()
        // The length check stops an empty stored id from ever matching. A different id is only
        // logged and left in place, yet the state event below is still sent.
        if ((StringFormatter.length(currentSentEmergencyThreadId) > 0) &&
                (currentSentEmergencyThreadId == threadId)) {
            Logger.d(Pair.create("EmergencyAmbientListeningSync", "synchronizeEmergencyThreadWhenStateIsOff"), "EMERGENCY", "currentSentEmergencyThreadId = threadId received for the EmergencyAmbientListeningAlert OFF ")
            EmergencyAmbientListeningPrefs.setSentEmergencyThreadId("")
        } else {
            Logger.w(Pair.create("EmergencyAmbientListeningSync", "synchronizeEmergencyThreadWhenStateIsOff"), "EMERGENCY", "currentSentEmergencyThreadId != threadId received for the EmergencyAlert OFF ")
        }
        // send signalisation to user interface of EmergencyAmbientListening OFF
        dispatchConstructServiceMessageOn(threadId)
    }

    /**
     * Publishes EmergencyStateChanged with the thread id and state 0. It is called at the end of
     * synchronizeEmergencyThreadWhenStateIsOff and can also be called on its own.
     */
    fun dispatchConstructServiceMessageOn(threadId: String) {
        Logger.d(Pair.create("EmergencyAmbientListeningSync", "dispatchConstructServiceMessageOn"), "EMERGENCY", "dispatch emergency ambient listening state changed : STARTED")
        val newEmergencyEvent = EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyStateChanged(threadId, 0)
        EmergencyEventBus.dispatchEvent(newEmergencyEvent)
    }
}
