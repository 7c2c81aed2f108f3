/*
 * Bridges call-library callbacks to a DMChannelRepository. The constructor's kind value picks what
 * each callback does. onFallback always places a call to the number it is given. onEvent hands
 * each event to a coroutine on channel.scope, so it returns at once. For kind 2 the coroutine sets
 * channel._sessionState to the talking contact's photo URI, then rebuilds the participant list or
 * hands large-group calls to handleFloorEvent.
 */
package app.brarotec

import android.content.Context
import android.util.Pair
import app.util.DateUtils2
import app.voip.onetoone.GroupCallRepositoryImp
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.FallbackCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel as STWDMChannel
import kotlinx.coroutines.launch
import viewholders.UiParticipant

class CallEventListener(
    private val channel: DMChannelRepository,
    private val context: Context,
    private val kind: Int,
) : FallbackCallback, STWEventListener<STWEvent> {

    /**
     * Both branches make the same call, so every kind places the call with this listener's
     * context.
     */
    override fun onFallback(emergencyAlertNumber: String) {
        when (kind) {
            0 -> GroupCallRepositoryImp.startCallForNumber(context, emergencyAlertNumber)
            else -> GroupCallRepositoryImp.startCallForNumber(context, emergencyAlertNumber)
        }
    }

    /**
     * Kind 1 goes to LiveReplayEnabledUpdater, kind 3 to FloorEventHandler, and any kind other
     * than 1, 2 or 3 to LiveReplayAllowedUpdater.
     */
    override fun onEvent(event: STWEvent) {
        when (kind) {
            1 -> {
                channel.scope.launch { LiveReplayEnabledUpdater(channel, context, event)() }
            }
            2 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("DMChannelRepository", "subscribeForTalkingEvents"), "VOIP_PTT", "event type: ${event.type}")
                channel.scope.launch {
                    // currentCall is read when the coroutine runs, not when the event arrives; if
                    // it is null by then, the event is dropped without any update.
                    val call = channel.currentCall
                    if (call != null) {
                        // The call is expected to be an STWDMChannel; the cast throws
                        // ClassCastException for any other call type.
                        val floorOwner = (call as STWDMChannel).floorOwnerParticipant
                        val isAnEmergency = (call as STWDMChannel).isAnEmergency
                        // In an emergency session _sessionState is cleared to null, so no talking
                        // photo is published.
                        if (isAnEmergency) {
                            STWLoggerHelper.LOGGER.d(Pair.create("DMChannelRepository", "updateTalkingParticipant"), "VOIP_PTT", "session is emergency so there is no talking participant")
                            channel._sessionState.value = null
                        } else {
                            // The photo lookup runs in its own nested coroutine, so the
                            // participant update below does not wait for it, and the two may
                            // finish in either order.
                            channel.scope.launch {
                                // With no floor owner, the state changes only while the local
                                // device is talking, and then shows the account's own contact
                                // photo; otherwise the previous value stays.
                                if (floorOwner == null) {
                                    if (channel.dmChannel?.iAmTalking() == true) {
                                        val accountPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(context)
                                        accountPhoneNumber?.let {
                                            val contact = channel.getContactForParticipant(context, it)
                                            contact?.let { c ->
                                                STWLoggerHelper.LOGGER.d(Pair.create("DMChannelRepository", "updateTalkingParticipantPhotoUri"), "VOIP_PTT", "data:   talkingContact: granted ${c.photoUri}")
                                                channel._sessionState.value = c.photoUri?.toString()
                                            }
                                        }
                                    }
                                } else {
                                    // A floor owner with no matching contact leaves the state
                                    // unchanged, while a contact with no photo sets it to null.
                                    val contact = channel.getContactForParticipant(context, floorOwner.identifier)
                                    contact?.let { c ->
                                        STWLoggerHelper.LOGGER.d(Pair.create("DMChannelRepository", "updateTalkingParticipantPhotoUri"), "VOIP_PTT", "data:   talkingContact: taken ${c.photoUri}")
                                        channel._sessionState.value = c.photoUri?.toString()
                                    }
                                }
                            }
                        }

                        // Large-group calls are handed to handleFloorEvent; smaller calls rebuild
                        // the list of talking flags here.
                        if (call.isInLargeGroup) {
                            channel.handleFloorEvent(context, event)
                        } else {
                            // Both floor values come from channel.dmChannel, not from the call
                            // read above.
                            val fo = channel.dmChannel?.floorOwnerParticipant
                            val lastTalking = channel.dmChannel?.previousFloorOwnerParticipantAndTimeStamp
                            STWLoggerHelper.LOGGER.d(Pair.create("DMChannelRepository", "updateTalkingParticipant"), "VOIP_PTT", "data:   floorOwner: $fo, lastTalking: $lastTalking")
                            val result = ArrayList<UiParticipant>()
                            // Example: participants A and B, fo = B, lastTalking = (A, t). A gets
                            // isLastTalking true and talkingDurations = formatTime(t). B gets the
                            // floor-owner flag true and no duration.
                            for (p in channel.participantsFlow.value) {
                                var isLastTalking = false
                                var talkingDurations: String? = null
                                if (lastTalking != null) {
                                    isLastTalking = lastTalking.first != null && lastTalking.first?.identifier == p.identifier
                                    talkingDurations = if (lastTalking.first?.identifier == p.identifier) DateUtils2.formatTime(context, lastTalking.second) else null
                                }
                                result.add(
                                    UiParticipant(
                                        p.identifier,
                                        p.stwContact,
                                        p.participantState,
                                        p.participantType,
                                        p.priority,
                                        p.supervisorMaxLevel,
                                        p.identifier == fo?.identifier,
                                        talkingDurations,
                                        isLastTalking
                                    )
                                )
                            }
                            // The whole rebuilt list replaces the previous one in a single call.
                            channel.updateTalkingParticipant(result)
                        }
                    }
                }
            }
            3 -> {
                channel.scope.launch { FloorEventHandler(channel, context, event).run() }
            }
            else -> {
                channel.scope.launch { LiveReplayAllowedUpdater(channel, context, event)() }
            }
        }
    }
}
