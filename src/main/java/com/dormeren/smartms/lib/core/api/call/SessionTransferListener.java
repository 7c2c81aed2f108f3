package com.dormeren.smartms.lib.core.api.call;

import com.dormeren.smartms.lib.core.network.voip.STWVCall;

/**
 * transferredParticipantState has no annotation, but its docs treat it as an STWParticipantState
 * value.
 */
public interface SessionTransferListener {

    /**
     * Event fired when a participant has been transferred to a new call..
     *
     * @param session the {@link STWVCall} that signals the event.
     * @param transferredBy         the last participant id was joined.
     * @param transferredParticipantState         the last participant state {@link STWParticipantState}
     * @param remainingParticipants list containing ids of the remaining participants
     */
    void onSessionTransferred(STWVCall session, String transferredBy, int transferredParticipantState, String[] remainingParticipants);

    /**
     * Event fired when a forward has been performed..
     *
     * @param sessionId             session id
     * @param session               the {@link STWVCall} that signals the event.
     * @param transferredBy         the last participant id was joined.
     * @param remainingParticipants list containing ids of the remaining participants
     */
    void onSessionForwarded(String sessionId, STWVCall session, String transferredBy, String[] remainingParticipants);

    /**
     * Event fired when a an endPoint could not be forwarded.
     *
     * @param session the {@link STWVCall} that signals the event.
     */
    void onSessionTransferringFailed(STWVCall session);
}
