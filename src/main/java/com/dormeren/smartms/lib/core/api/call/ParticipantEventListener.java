package com.dormeren.smartms.lib.core.api.call;

import android.util.SparseArray;

import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import java.util.ArrayList;

/**
 * Deprecated; participants are identified by PhoneItem here, while SessionParticipantEventListener
 * passes URI strings and a state.
 */
@Deprecated
public interface ParticipantEventListener {

    /**
     * Event fired when a participant is reached.
     * A participant is reached when his terminal starts answer.
     *
     * @param call the {@link STWVCall} that signals the event.
     */
    void onParticipantReached(STWVCall call);

    /**
     * Event fired when a new participant is joining the group communication.
     *
     * @param call                 the {@link STWVCall} that signals the event.
     * @param participantConnected the participant that just joined the call
     */
    void onParticipantConnected(STWVCall call, PhoneItem participantConnected);

    /**
     * Event fired when a participant leaves the group communication.
     *
     * @param call                 the {@link STWVCall} that signals the event.
     * @param participantLeft the participant that just left the call
     */
    void onParticipantLeft(STWVCall call, PhoneItem participantLeft);

    /**
     * Event fired when participant status changes from Connected to OnHold.
     * This event id fired only when a participant put the call on hold individually. (e.g. Pick and Hold).
     *
     * @param call the {@link STWVCall} that signals the event.
     * @param participantHoldBy the participant that put the call on hold.
     */
    void onParticipantOnHold(STWVCall call, PhoneItem participantHoldBy);

    /**
     * Event fired when a new participant joins the group communication when the caller goes on hold (Pick and hold)
     *
     * @param call the {@link STWVCall} that signals the event.
     * @param participantConnected the participant that joined the call.
     */
    void onParticipantJoined(STWVCall call, PhoneItem participantConnected);

    /**
     * Event fired when participant status changes from OnHold to Connected.
     * This event id fired only when a participant resume the call individually. (e.g. Pick and Hold)
     *
     * @param call the {@link STWVCall} that signals the event.
     * @param participantResume the participant that resumed the call.
     */
    void onParticipantResumed(STWVCall call, PhoneItem participantResume);

    /**
     * Event fired to signal that a list of participants has been invited for a specific call
     *
     * @param requestId        the identifier of the request généré pour inviter les participants.
     * @param inviteesPerState la liste d'inivités triées par leurs état actuel
     * @param vCall            the {@link STWVCall} that signals the event.
     */
    void onParticipantInvited (String requestId, SparseArray<ArrayList<PhoneItem>> inviteesPerState, STWVCall vCall);

    /**
     * Event fired when a participant status changes to reconnecting
     * This event id fired when a participant leave the session due to network issues
     *
     * @param call the {@link STWVCall} that signals the event.
     * @param leaver the participant leaving the session.
     */
    void onParticipantReconnecting(STWVCall call, PhoneItem leaver);

    /**
     * Event fired to signal that a participant has been refused
     *
     * @param call the {@link STWVCall} that signals the event.
     * @param refused the participant who has been refused to join.
     * @param reason the reason why he has been refused {@link STWCallRefuseReason}.
     */
    void onParticipantRefused(STWVCall call, PhoneItem refused, @STWCallRefuseReason int reason);

}
