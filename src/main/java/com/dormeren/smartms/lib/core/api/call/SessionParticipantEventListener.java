package com.dormeren.smartms.lib.core.api.call;

import android.util.SparseArray;

import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import java.util.ArrayList;

/**
 * Listener to follow participants' events during a session (EX : PTTChannel)
 */
public interface SessionParticipantEventListener {

    /**
     * Event fired when a participant is joining the "X"  communication.
     * Examples of X - {@link VoipSessionItem.Type#PTT_CHANNEL}
     *
     * @param vCall            the {@link STWVCall} that signals the event.
     * @param participantURI the participant that just joined the call
     * @param participantState the participant state {@link STWParticipantState}
     */
    void onParticipantConnected(STWVCall vCall, String participantURI, @STWParticipantState int participantState);

    /**
     * Event fired when a new participant leaves the "X" communication.
     * Examples of X - {@link VoipSessionItem.Type#PTT_CHANNEL}
     *
     * @param vCall            the {@link STWVCall} that signals the event.
     * @param participantURI the participant that just left the call.
     * @param participantState the participant state {@link STWParticipantState}
     */
    void onParticipantLeft(STWVCall vCall, String participantURI, @STWParticipantState int participantState);

    /**
     * Event fired when a participant is reached.
     * A participant is reached when his terminal starts answer.
     * Examples of X - {@link VoipSessionItem.Type#PTT_CHANNEL}
     *
     * @param vCall the {@link STWVCall} that signals the event.
     */
    void onParticipantReached(STWVCall vCall);

    /**
     * Event fired to signal that a list of participants has been invited for a specific call
     * Examples of X - {@link VoipSessionItem.Type#PTT_CHANNEL}
     *
     * @param requestId        the identifier of the request to invite participants.
     * @param inviteesPerState list of attendees sorted by current state
     * @param vCall            the {@link STWVCall} that signals the event.
     */
    void onParticipantInvited(String requestId, SparseArray<ArrayList<PhoneItem>> inviteesPerState, STWVCall vCall);

    /**
     * Event fired when participant status changes from Connected to OnHold.
     * This event id fired only when a participant put the call on hold individually. (e.g. Pick and Hold).
     * Examples of X - {@link VoipSessionItem.Type#PTT_CHANNEL}
     *
     * @param call the {@link STWVCall} that signals the event.
     * @param participantURI the participant id that put the call on hold.
     * @param participantState the participant state {@link STWParticipantState}
     */
    void onParticipantOnHold(STWVCall call, String participantURI, @STWParticipantState int participantState);

    /**
     * Event fired when a new participant joins the group communication when the caller goes on hold (Pick and hold)
     * Examples of X - {@link VoipSessionItem.Type#PTT_CHANNEL}
     *
     * @param call the {@link STWVCall} that signals the event.
     * @param participantURI the participant that joined the call.
     * @param participantState the participant state {@link STWParticipantState}
     */
    void onParticipantJoined(STWVCall call, String participantURI, @STWParticipantState int participantState);

    /**
     * Event fired when participant status changes from OnHold to Connected.
     * This event id fired only when a participant resume the call individually. (e.g. Pick and Hold)
     * Examples of X - {@link VoipSessionItem.Type#PTT_CHANNEL}
     *
     * @param call the {@link STWVCall} that signals the event.
     * @param participantURI the participant that resumed the call.
     * @param participantState the participant state {@link STWParticipantState}
     */
    void onParticipantResumed(STWVCall call, String participantURI, @STWParticipantState int participantState);

    /**
     * Event fired when a participant status changes to reconnecting
     * This event id fired when a participant leave the session due to network issues
     * Examples of X - {@link VoipSessionItem.Type#PTT_CHANNEL}
     *
     * @param call the {@link STWVCall} that signals the event.
     * @param participantURI the participant leaving the session.
     * @param participantState the participant state {@link STWParticipantState}
     */
    void onParticipantReconnecting(STWVCall call, String participantURI, @STWParticipantState int participantState);

    /**
     * Event fired to signal that a participant has been refused
     * Examples of X - {@link VoipSessionItem.Type#PTT_CHANNEL}
     *
     * @param call the {@link STWVCall} that signals the event.
     * @param refused the participant who has been refused to join.
     * @param participantState the participant state {@link STWParticipantState}
     * @param reason the reason why he has been refused {@link STWCallRefuseReason}.
     */
    void onParticipantRefused(STWVCall call, String refused, @STWParticipantState int participantState, @STWCallRefuseReason int reason);

}
