/*
 * Turns one floor-control event into updates of the repository's push-to-talk state. handleEvent
 * first records the event type in currentSessionId. For FloorControlStatus events it recomputes
 * the push button state, then branches on the type string to publish an alert state for the UI.
 * The idle branch checks currentSessionId again after its lookups, so a later event's type
 * recorded there stops the idle state from being published. Some branches also fetch contacts or
 * update the participant list.
 */
package ptt

import android.content.Context
import android.util.Pair
import app.callstate.FloorDeniedPttState
import app.callstate.FloorGrantedPttState
import app.callstate.FloorIdlePttState
import app.callstate.FloorOwnerUpdatedPttState
import app.callstate.FloorReleasePttState
import app.callstate.FloorTakenPttState
import app.callstate.InCall
import app.callstate.Muted
import app.callstate.Unmuted
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorControlStatus
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorOwnerUpdated
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import kotlinx.coroutines.flow.update

/**
 * Each instance handles exactly one event, given at construction together with the context and the
 * repository it writes to.
 */
class FloorEventHandler2(  private val context: Context, private val event: STWEvent, val repository: PttRepository
) {
    suspend fun handleEvent() {

        STWLoggerHelper.LOGGER.d(
            Pair.create("PttRepository", "floorEventListener"),
            "VOIP_PTT", "eventType: ${event.type}"
        )
        // Stores the event type, not a session ID; the idle branch compares it later to see
        // whether another event has arrived since.
        repository.currentSessionId = event.type

        // Runs before the type switch for every FloorControlStatus subtype, so the button state is
        // updated even for types that no branch below handles.
        if (event is FloorControlStatus) {
            val pushButtonState = repository.computePushButtonState(event.floorState, context)
            repository.buttonState.value = pushButtonState
        }

        // Each branch casts the event to the class matching its type string, so an event whose
        // type and class disagree throws ClassCastException. Types not listed only get the log and
        // the button update above.
        when (event.type) {
            "voip.ptt.floor.idle" -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("PttRepository", "floorEventListener"),
                    "VOIP_PTT",
                    "eventType: FLOOR_IDLE"
                )
                // The previous floor owner comes from pttCall; if pttCall or its pair is null,
                // participant, the contact and the identifier passed on are all null.
                val participant = repository.pttCall?.previousFloorOwnerParticipantAndTimeStamp?.first
                var floorOwnerContact : STWSingleContact? = null
                val floorOwner = participant?.identifier

                // The contact lookup is skipped without an identifier, and the idle state then
                // carries a null contact.
                if (floorOwner != null) {
                    floorOwnerContact = repository.fetchContact(context, floorOwner, null)
                }
                val user = STWAccountManager.getInstance().getAccountPhoneNumber(context)
                // itsMe compares the account phone number with the previous owner's identifier,
                // read again from pttCall rather than from participant.
                val itsMe: Boolean = user == repository.pttCall?.previousFloorOwnerParticipantAndTimeStamp?.first?.identifier
                // only publish the idle state if no other floor event arrived meanwhile
                if (repository.currentSessionId == "voip.ptt.floor.idle") {
                    repository.alertState.update {

                        FloorIdlePttState(repository.pttSettings.isEmergency,
                            repository.pttCall?.isGroupDenyTransmission == true,
                            repository.pttSettings.priority, repository.pttCall?.previousFloorOwnerParticipantAndTimeStamp?.first?.identifier, floorOwnerContact, repository.pttCall?.previousFloorOwnerParticipantAndTimeStamp?.second, itsMe)

                    }

                }else{

                    // The idle state is dropped; only the event type that replaced it is logged.
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("PttRepository","floorEventListener"),
                        "VOIP_PTT", "lastFloorEvent ${ repository.currentSessionId}"
                    )
                }



            }
            "voip.ptt.floor.owner_updated" -> {
                val floorOwnerName =
                    (event as FloorOwnerUpdated).floorOwnerName
                // The supervisory revoke flag defaults to false when there is no pttCall.
                repository.alertState.value =
                    FloorOwnerUpdatedPttState(floorOwnerName, repository.pttCall?.isSupervisoryRevokeFloor ?: false)
            }
            "voip.ptt.floor.taken" -> {
                val floorTaken = event as FloorControlStatus.FloorTaken
                // The event's isRevoked value is passed as the third FloorTakenPttState argument.
                val currentUserDidTake: Boolean = floorTaken.isRevoked
                val identifier = floorTaken.talkingParticipant.identifier
                val displayName =     floorTaken.talkingParticipant.displayName

                val contact1 = repository.fetchContact(context, identifier, displayName)
                val participant =
                    repository.participantsState.value?.find { it.identifier == floorTaken.talkingParticipant.identifier }

                // The participant entry is rewritten only when both lookups succeed and the names
                // differ; for example, a stored "Bob" and a fetched "Robert" trigger the update.
                if (  participant != null && contact1 != null && participant.contact?.displayName != contact1.displayName
                ) {
                        // The list is copied, the entry is removed and then added back, so the
                        // updated participant moves to the end. Its contact field is also set on
                        // the same object that the old list holds.
                        val copyParticipants = ArrayList(repository.participantsState.value)
                        copyParticipants.remove(participant)
                        participant.contact = contact1
                        copyParticipants.add(participant)
                        repository.updateParticipants(copyParticipants)
                }


                // The taken alert is published even when the contact lookup returned null.
                repository.alertState.value =
                    FloorTakenPttState(
                        identifier,
                        contact1,
                        currentUserDidTake
                    )

            }
            "voip.ptt.floor.request_ok" -> {
                // Unmuted is published only while callState is InCall; in any other call state the
                // alert stays unchanged.
                repository.callState.value.also { call ->
                    if (call is InCall) {
                        repository.alertState.value = Unmuted
                    }
                }
            }
            "voip.ptt.floor.release_ok" -> {
                repository.alertState.value = FloorReleasePttState(
                    repository.pttSettings.isEmergency,
                    repository.pttCall?.isGroupDenyTransmission == true,
                    repository.pttSettings.priority)
            }
            "voip.ptt.floor.granted" -> {
                val floorGranted = event as FloorControlStatus.FloorGranted
                val floorRevoked = floorGranted.isRevoked
                repository.alertState.value =
                    FloorGrantedPttState(floorRevoked, repository.pttSettings.priority)

            }
            "voip.ptt.floor.denied" -> {
                // floorRequested is cleared before the denied alert is built, which carries the
                // deny reason with the emergency, group deny and priority settings.
                repository.floorRequested = false
                val denyReason = (event as FloorControlStatus.FloorDenied).denyReason
                repository.alertState.value = FloorDeniedPttState(denyReason,repository.pttSettings.isEmergency,
                    repository.pttCall?.isGroupDenyTransmission == true,
                    repository.pttSettings.priority)

            }

            "voip.ptt.floor.new_floor.control_status" -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("PttRepository","NEW_FLOOR_CONTROL_STATUS"),
                    "VOIP_PTT",
                    "new floor state: "
                            + (event as FloorControlStatus).floorState
                            + " - "
                            + repository.pttCall?.pushButtonState
                )
                // This event has already passed through computePushButtonState above; here the
                // same floor state is also mapped to a UI event.
                val dispatch = repository.getPttUIEventFromFloorControlStatus(context, (event as FloorControlStatus).floorState)


                STWLoggerHelper.LOGGER.d(
                    Pair.create("PttRepository","NEW_FLOOR_CONTROL_STATUS"),
                    "VOIP_PTT", "dispatch: $dispatch"
                )

                // A null mapping publishes Muted, so this event always replaces the alert state.
                repository.alertState.update { dispatch ?: Muted }

            }

        }
    }



}
