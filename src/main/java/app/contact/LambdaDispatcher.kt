/*
 * Packs many small, unrelated callbacks into one function object, with doEnqueue choosing which
 * one runs. Some branches cast the argument and compute a value: a group id string, a pair
 * equality, a sorted contact list, mapped VoIP channels or an emergency-call test. Some only log
 * an outcome, and some ignore the argument and build a new view model. doEnqueue is fixed at
 * construction, so one instance always runs the same branch. Each branch that uses parameterKey
 * casts it to the type it expects, so a mismatched argument throws, as does a null where the
 * target type is non-nullable.
 */
package app.contact

import android.util.Pair
import app.contacts5.ContactComparator
import app.contacts5.ContactListViewModel
import app.contacts5.ContactSelectViewModel
import com.dormeren.smartms.contact.viewModel.ContactViewModel as ContactsViewModel
import app.contacts5.DialerViewModel
import app.contacts8.PhoneContactsViewModel
import app.data.entity.VoipChannelEntity
import app.status.ConversationStatus
import app.probetest.ProbeTestScheduler
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.VoipChannelMapper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.data.sync.item.GroupItem
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall

// Several small callbacks, the one to run is chosen by the index given at construction.
class LambdaDispatcher(private val doEnqueue: Int) : (Any?) -> Any? {
    override fun invoke(parameterKey: Any?): Any? {
        return when (doEnqueue) {
            0 -> (parameterKey as GroupItem).groupId.toString()
            // The argument is cast only to check its type, and the branch returns "?" whatever it
            // holds.
            1 -> {
                (parameterKey as String)
                "?"
            }

            // Compares the two pair components with ==. For example, (3, 3) gives true and ("a",
            // null) gives false.
            2 -> (parameterKey as kotlin.Pair<*, *>).let { (first, second) -> first == second }
            // Only checks that the argument is an Int, then returns Unit.
            3 -> {
                (parameterKey as Int)
                Unit
            }
            // A null status does nothing. Any status other than ENDED logs a warning and restarts
            // the probe test. Either way the branch returns null.
            4 -> {
                (parameterKey as ConversationStatus?)?.let {
                    if (it != ConversationStatus.ENDED) {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("MainManager", "registerOnSDKCallbacks"),
                            "PROBE",
                            "App started with automated test status not ended : restart with default values !!"
                        )
                        ProbeTestScheduler.startProbeTest()
                    }
                }
                null
            }

            5 -> (parameterKey as Int).let { value ->
                STWLoggerHelper.LOGGER.w(
                    Pair.create("BaseLiveCallActivity", "intView"),
                    "VOIP",
                    "merge call with error : $value"
                )
                Unit
            }

            // The string is taken as the id of the thread to remove.
            6 -> (parameterKey as String).run {
                ThreadDataProvider.getInstance().removeThreadById(this)
                Unit
            }

            // True only for a SessionStateEvents whose session maps to a known call of
            // currentCallType 4 that is outgoing and marked as an emergency. An unknown session,
            // another call type or another event yields false through the elvis.
            7 -> (parameterKey as STWEvent).let { event ->
                event is SessionStateEvents && STWCallApi.getCallWithId(event.sessionId)?.let { call ->
                    if (call.currentCallType == 4) {
                        (call as STWPTTCall).run {
                            // && short-circuits, so the emergency flag and its debug log are read
                            // only for outgoing sessions.
                            isSessionOutgoing() && isEmergencyCall.also {
                                if (it) STWLoggerHelper.LOGGER.d(
                                    Pair.create("BelvivoDetectionService", "startOutgoingCall"),
                                    "EMERGENCY",
                                    "return true"
                                )
                            }
                        }
                    } else {
                        null
                    }
                } ?: false
            }

            // A null list passes through as null. Otherwise a new list sorted by
            // ContactComparator(0) is returned.
            8 -> (parameterKey as List<STWContact>?)?.sortedWith(ContactComparator(0))
            // Each call builds a new view model and ignores the argument, as do branches 13, 14,
            // 15 and 20.
            9 -> ContactListViewModel()
            // Logs at info level for both outcomes, with only the message differing. Branch 12
            // does the same for insertions.
            10 -> (parameterKey as ApiResult<*>).let {
                when (it) {
                    is ApiResult.Success -> STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactListViewModel", "removeCompanyOrSmartMSContactFromFavorites"),
                        "CONTACT",
                        "Contact deletion success: ${it.data}"
                    )

                    is ApiResult.Error -> STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactListViewModel", "removeCompanyOrSmartMSContactFromFavorites"),
                        "CONTACT",
                        "Contact deletion error: ${it.error}"
                    )
                }
                Unit
            }

            // True only when the event is a SessionStoppedEvent.
            11 -> (parameterKey as STWEvent).let { it is SessionStoppedEvent }
            12 -> (parameterKey as ApiResult<*>).let {
                when (it) {
                    is ApiResult.Success -> STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactListViewModel", "addCompanyOrSmartMSContactToFavorites"),
                        "CONTACT",
                        "Contact insertion success: ${it.data}"
                    )

                    is ApiResult.Error -> STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactListViewModel", "addCompanyOrSmartMSContactToFavorites"),
                        "CONTACT",
                        "Contact insertion error: ${it.error}"
                    )
                }
                Unit
            }

            13 -> ContactSelectViewModel()
            14 -> DialerViewModel()
            15 -> ContactsViewModel()
            // True is logged as a successful launch and false as a warning, under the same tag.
            16 -> (parameterKey as Boolean).let { sucess ->
                if (sucess) STWLoggerHelper.LOGGER.d(
                    Pair.create("MyRulesConnectionManager", "startOutgoingCall"),
                    "MESSAGE",
                    "The call was successfully launched"
                ) else STWLoggerHelper.LOGGER.w(
                    Pair.create("MyRulesConnectionManager", "startOutgoingCall"),
                    "MESSAGE",
                    " could not establish call"
                )
                Unit
            }

            // Ignores the argument entirely.
            17 -> null
            // The cast checks for a Double, and the empty run block returns Unit.
            18 -> (parameterKey as Double).run {  }
            // The unchecked cast lets any list reach the mapper, and the elements
            // are not checked here.
            19 -> parameterKey.let {
                (it as List<VoipChannelEntity>).map { entity ->
                    VoipChannelMapper.toSTWVoipChannel(entity)
                }
            }

            20 -> PhoneContactsViewModel()
            else -> (parameterKey as Boolean).let { result ->
                if (result) STWLoggerHelper.LOGGER.d(
                    Pair.create("BasePushButtonView", "startOutgoingCall"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "The call was successfully launched"
                ) else STWLoggerHelper.LOGGER.w(
                    Pair.create("BasePushButtonView", "startOutgoingCall"),
                    "VOIP|VOIP_Walkie_Talkie",
                    " could not establish call"
                )
                // This fallback is taken for every index outside 0..20. It logs like branch 16
                // under its own tag, but returns null instead of Unit.
                null
            }
        }
    }
}
