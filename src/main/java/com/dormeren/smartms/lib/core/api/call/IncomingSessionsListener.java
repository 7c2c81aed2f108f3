package com.dormeren.smartms.lib.core.api.call;

import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

/**
 * All three callbacks must be implemented; a missed call arrives as a stored VoipSessionItem
 * rather than a live STWVCall.
 */
public interface IncomingSessionsListener {

    /**
     * Event triggered to indicate that a new incoming session has been received.
     *
     * @param session An object of type {@link STWVCall} that is corresponding to the incoming call.
     * @see STWVCall
     */
    void onReceiveIncomingCall(STWVCall session);

    /**
     * Event triggered to indicate that two agents attempt to create a call to each others at the same time. The client attempted to create an outgoing call while an incoming
     * call is already in progress. The request is aborted in this case. The client receives an incoming INVITE and should send an acceptance or refusal depending on the action of the user.
     *
     * @param session An object of type {@link STWVCall} that is corresponding to the incoming call.
     * @see STWVCall
     */
    void onReceiveIncomingMergedCall(STWVCall session);

    /**
     * Event triggered to indicate that a new incoming missed session has been received.
     *
     * @param session An object of type {@link VoipSessionItem} that he client could not receive since a message has been sent to enter a busy status and then discarded.
     * @see VoipSessionItem
     */
    void onReceiveMissedCall(VoipSessionItem session);

}
