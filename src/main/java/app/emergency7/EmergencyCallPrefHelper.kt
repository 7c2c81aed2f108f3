/*
 * Syncs emergency call settings, received as two flags and a profile map, into stored preferences
 * and then announces the result. applyEmergencyCallSettings compares each incoming value with the
 * stored one, writes only the differences and records whether anything changed. A null profile
 * clears a stored profile that still holds values. Every call ends in
 * handleNewEmergencyCallSettings. When something changed, it recomputes whether the user is the
 * sole emergency call recipient and dispatches an EmergencyFeaturesChanged event carrying the
 * result of canUseEmergencyCall.
 */
package app.emergency7

import account.AccountManager
import core.SdkEnvironment
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.logger.Logger
import emergency3.EmergencyEventBus
import utils.EmergencyCallUtils
import prefs.PreferenceProvider
import text.StringFormatter

object EmergencyCallPrefHelper {

    @JvmStatic
    fun applyEmergencyCallSettings(
            isEmergencyCallAllowed: Boolean,
            isEmergencyCallStatusEnabled: Boolean,
            emergencyCallProfile: Map<String, Any?>?
    ) {

        var haveSettingsChanges = false

        // The stored value is read through EmergencyCallUtils.isEmergencyCallAllowed but written
        // directly under the AllowEmergencyCall key; a matching value writes nothing.
        if (isEmergencyCallAllowed != EmergencyCallUtils.isEmergencyCallAllowed()) {
            Logger.d(Pair.create("EmergencyCallPrefHelper", "isEmergencyCallAllowed"), "EMERGENCY", "put isEmergencyCallAllowed $isEmergencyCallAllowed")
            PreferenceProvider.getPreferences().putBoolean("AllowEmergencyCall", isEmergencyCallAllowed)
            haveSettingsChanges = true
        }

        // Unlike the allowed flag, the status is read straight from the preference, and it
        // defaults to false when unset.
        val isStatusEnabled = PreferenceProvider.getPreferences().getBoolean("EmergencyCallStatus", false)
        Logger.d(Pair.create("EmergencyCallPrefHelper", "isEmergencyCallStatusEnabled"), "EMERGENCY", "is Emergency Call Status Enabled $isStatusEnabled")
        if (isEmergencyCallStatusEnabled != isStatusEnabled) {
            Logger.d(Pair.create("EmergencyCallPrefHelper", "isEmergencyCallStatusEnabled"), "EMERGENCY", "put is Emergency Call Status Enabled $isEmergencyCallStatusEnabled")
            PreferenceProvider.getPreferences().putBoolean("EmergencyCallStatus", isEmergencyCallStatusEnabled)
            haveSettingsChanges = true
        }

        var haveChanges = false

        if (emergencyCallProfile == null) {
            Logger.w(Pair.create("EmergencyCallSync", "handleEmergencyCallProfile"), "EMERGENCY", "EmergencyCallProfileMap is null ")

            //reset the stored profile if any of its values is still set
            if (EmergencyCallUtils.isAllowCallFallback() or
                    EmergencyCallUtils.isTriggerMessageSet() or
                    (!EmergencyCallUtils.getFallbackNumber().equals("", ignoreCase = true)) or
                    EmergencyCallUtils.getEmergencyCallRecipient().trim().isNotEmpty() or
                    EmergencyCallUtils.isAutomaticFloorControlEnabled() or
                    (EmergencyCallUtils.getEmergencyCallType() != 0L) or
                    (EmergencyCallUtils.getHotMicMaxDuration() != 0L) or
                    EmergencyCallUtils.isChannelDependantEmergencyEnabled()
            ) {

                Logger.d(Pair.create("EmergencyCallPrefHelper", "resetProfileValue"), "EMERGENCY", "reset Profile Value")

                // The reset clears the emergency state and sets call type 0, automatic floor
                // control off and hot mic duration 0. haveChanges is set only here, so a profile
                // that is already empty reports no change.
                haveChanges = true
                EmergencyCallUtils.resetEmergencyState()
                EmergencyCallUtils.setEmergencyType(0)
                EmergencyCallUtils.setAutomaticFloorControl(false)
                EmergencyCallUtils.setHotMicMaxDuration(0)
            }
        } else {
            //handle emergency call feature here
            Logger.d(Pair.create("EmergencyCallSync", "handleEmergencyCallProfile"), "EMERGENCY", "handleEmergencyCallProfileChanged()")

            // Without an EmergencyCallType key, none of the profile keys are read, so fallback,
            // recipients, hot mic duration and floor control stay as stored.
            if (emergencyCallProfile.containsKey("EmergencyCallType")) {
                // Numbers are expected as Double, so 1.0 becomes call type 1. A value of another
                // number type makes the cast throw. A null value always counts as a change and
                // stores type 0.
                val type = emergencyCallProfile["EmergencyCallType"] as Double?
                val callType = type?.toLong()
                if (callType == null || EmergencyCallUtils.getEmergencyCallType() != callType) {
                    haveChanges = true
                    EmergencyCallUtils.setEmergencyType(callType ?: 0L)
                }

                // Fallback, trigger message, fallback number, recipients and connected channel
                // settings are read only for call type 1; type 2 instead resets the emergency
                // state without marking a change.
                if (callType != null && callType == 1L) {
                    //manage allowCallFallback here
                    if (emergencyCallProfile.containsKey("AllowCallFallback")) {
                        // The cast is to a non-null Boolean, so a present key with a null or
                        // non-Boolean value throws; the same holds for the other Boolean keys
                        // below.
                        val allowCallFallback = emergencyCallProfile["AllowCallFallback"] as Boolean
                        if (EmergencyCallUtils.isAllowCallFallback() != allowCallFallback) {
                            haveChanges = true
                            EmergencyCallUtils.setAllowCallFallback(allowCallFallback)
                        }
                    }

                    //manage isTriggerMessage here
                    if (emergencyCallProfile.containsKey("TriggerMessage")) {
                        val triggerMessage = emergencyCallProfile["TriggerMessage"] as Boolean
                        if (EmergencyCallUtils.isTriggerMessageSet() != triggerMessage) {
                            haveChanges = true
                            EmergencyCallUtils.setTriggerMessage(triggerMessage)
                        }
                    }

                    //manage getFallbackNumber here
                    if (emergencyCallProfile.containsKey("CallFallbackNumber")) {
                        val fallbackNumber = emergencyCallProfile["CallFallbackNumber"] as String?
                        val currentFallbackNumber = EmergencyCallUtils.getFallbackNumber()
                        // A null number is ignored and never clears the stored one. A value that
                        // differs only in letter case, such as "ABC" against "abc", is also
                        // treated as unchanged.
                        if (fallbackNumber != null && !currentFallbackNumber.equals(fallbackNumber, ignoreCase = true)) {
                            haveChanges = true
                            EmergencyCallUtils.setFallbackNumber(fallbackNumber)
                        }
                    }

                    //manage getEmergencyCallRecipient here
                    if (emergencyCallProfile.containsKey("Recipients")) {
                        val recipients = emergencyCallProfile["Recipients"] as String?
                        val currentRecipient = EmergencyCallUtils.getEmergencyCallRecipient()
                        // Recipients follow the same rule: a null value is skipped and the
                        // comparison ignores case.
                        if (recipients != null && !currentRecipient.equals(recipients, ignoreCase = true)) {
                            haveChanges = true
                            EmergencyCallUtils.setEmergencyCallRecipient(recipients)
                        }
                    }

                    //manage channel dependant here
                    if (emergencyCallProfile.containsKey("AllowConnectedChannelRecipients")) {
                        val isEnabled = emergencyCallProfile["AllowConnectedChannelRecipients"] as Boolean
                        if (EmergencyCallUtils.isChannelDependantEmergencyEnabled() != isEnabled) {
                            haveChanges = true
                            EmergencyCallUtils.setChannelDependantEmergency(isEnabled)
                        }
                    }
                } else if (callType != null && callType == 2L) {
                    EmergencyCallUtils.resetEmergencyState()
                }

                //manage isHotMicMaxDurationSet here
                if (emergencyCallProfile.containsKey("HotMicMaxDuration")) {
                    val duration = emergencyCallProfile["HotMicMaxDuration"] as Double?
                    val maxDuration =( duration?:0L).toLong()
                    if (EmergencyCallUtils.getHotMicMaxDuration() != maxDuration ) {
                        haveChanges = true
                        EmergencyCallUtils.setHotMicMaxDuration(maxDuration)
                    }
                }

                //manage allowAutomaticCallControl here
                if (emergencyCallProfile.containsKey("AutomaticFloorControlAtStart")) {
                    val enableAutomaticFloorControl = emergencyCallProfile["AutomaticFloorControlAtStart"] as Boolean
                    if (EmergencyCallUtils.isAutomaticFloorControlEnabled() != enableAutomaticFloorControl) {
                        haveChanges = true
                        EmergencyCallUtils.setAutomaticFloorControl(enableAutomaticFloorControl)
                    }
                }
            }

            Logger.d(Pair.create("EmergencyCallSync", "handleEmergencyCallProfile"), "EMERGENCY", "haveChanges == $haveChanges")
        }

        if (haveChanges) {
            haveSettingsChanges = true
        }
        // This runs even when nothing changed; handleNewEmergencyCallSettings then only logs.
        handleNewEmergencyCallSettings(haveSettingsChanges)
    }


    //handle updateImTheOnlyOneInEmergencyCallDestinations for emergecny & message dest
    private fun handleNewEmergencyCallSettings(haveChanges: Boolean) {

        Logger.d(Pair.create("EmergencyCallSync", "handleNewEmergencyCallSettings"), "EMERGENCY", "haveChanges $haveChanges")

        if (haveChanges) {

            val myNumber = AccountManager.getUserName(SdkEnvironment.sdkState.context)

            // Stores true under emergency_call_im_only_recipient only when the recipient string
            // holds exactly one entry, that entry contains "@", and its last "@" separated part
            // equals the account user name; an empty string stores false.
            fun updateImTheOnlyOneInEmergencyCallDestinations() {

                val emergencyMessageDestinations: String = EmergencyCallUtils.getEmergencyCallRecipient()
                var isImOnlyRecipient = false

                if (StringFormatter.length(emergencyMessageDestinations) == 0) {
                    Logger.w(Pair.create("EmergencyCallPrefHelper", "updateImTheOnlyOneInEmergencyCallDestinations"), "EMERGENCY", "Emergency alert destination is  empty or null")
                } else {
                    // Trailing empty entries are dropped, so "x@555," gives the single entry
                    // "x@555", while "a@1,b@2" gives two entries and leaves the flag false.
                    val recipientList = emergencyMessageDestinations.split(",".toRegex()).dropLastWhile { it.isEmpty() }

                    // a single recipient containing "@" is compared by its last "@" separated part
                    if (recipientList.size <= 1 && recipientList.size == 1 && recipientList.last().contains("@")) {
                        // Trailing empty parts are dropped here too: "555@" yields ["555"], so its
                        // last part is 555, and "x@555" also has 555 as its last part.
                        val switchedListRecipient = recipientList.last().split("@".toRegex()).dropLastWhile { it.isEmpty() }
                        isImOnlyRecipient = switchedListRecipient.last() == myNumber
                    }
                }

                Logger.i(Pair.create("EmergencyCallPrefHelper", "updateImTheOnlyOneInEmergencyCallDestinations"), "EMERGENCY", "emergencyMessageImOnlyRecipient = $isImOnlyRecipient")
                Logger.d(Pair.create("EmergencyCallPrefHelper", "isEmergencyCallImOnlyRecipient"), "EMERGENCY", "put isEmergencyCallImOnlyRecipient $isImOnlyRecipient")
                PreferenceProvider.getPreferences().putBoolean("emergency_call_im_only_recipient", isImOnlyRecipient)
            }

            updateImTheOnlyOneInEmergencyCallDestinations()

            // The event carries the combined result of canUseEmergencyCall, which is read after
            // every preference write above.
            val isEmergencyCallEnabled = EmergencyCallUtils.canUseEmergencyCall()

            EmergencyEventBus.dispatchEvent(EmergencyEvents.EmergencyFeaturesChanged(isEmergencyCallEnabled, "emergency.call.features.changed"))
        }
    }
}
