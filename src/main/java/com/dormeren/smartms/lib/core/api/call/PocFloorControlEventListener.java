package com.dormeren.smartms.lib.core.api.call;

import com.dormeren.smartms.lib.core.network.voip.STWVCall;

/**
 * Taken reports the talker as a String plus an active talker count, unlike the deprecated
 * PocFloorEventListener, which passes a PhoneItem.
 */
public interface PocFloorControlEventListener {


    /**
     * Event fired when the current call {@link STWFloorState} changes.
     * @param session - {@link STWVCall session}
     * @param newState is the new {@link STWFloorState}.
     */
    void onNewFloorControlStatus(STWVCall session, @STWFloorState int newState );

    /**
     * Event fired to acknowledge the transmission of a FloorControl REQUEST.
     *
     * @param session - {@link STWVCall session}
     * @param previousState is the previous {@link STWFloorState}.
     */
    void onFloorControlRequest(STWVCall session, @STWFloorState int previousState);

    /**
     * Event fired to acknowledge the transmission of a FloorControl RELEASE.
     *
     * @param session - {@link STWVCall session}
     * @param previousState is the previous {@link STWFloorState}.
     */
    void onFloorControlRelease(STWVCall session, @STWFloorState int previousState );

    /**
     * Event fired to notify that a participant has an IDLE floor control status meaning that he cannot take the floor.
     *
     * @param session - {@link STWVCall session}
     * @param previousState is the previous {@link STWFloorState}.
     */
    void onFloorControlIdle(STWVCall session, @STWFloorState int previousState);

    /**
     * Event fired to notify that a participant has the floor Control GRANTED. Note: when the user has the granted status
     * it's also likely to know that it has floor control TAKEN.
     *
     * @param session - {@link STWVCall session}
     * @param pttCallId is the id of the ptt call.
     * @param isPriorityCall is a boolean that represents if the participant has priority.
     */
    void onFloorControlGranted(STWVCall session, int pttCallId, boolean isPriorityCall);

    /**
     * Event fired to notify the user that he received a DENY response from controller of a REQUEST for floor control.
     *
     * @param session - {@link STWVCall session}
     * @param reason {@link STWFloorDenyReason}.
     */
    void onFloorControlDeny(STWVCall session, @STWFloorDenyReason int reason);

    /**
     * Event fired to notify that a participant has the floor control TAKEN.
     *
     * @param session - {@link STWVCall session}
     * @param pttCallId is the id of the ptt call.
     * @param isPriorityCall is a boolean that represents if the participant has priority.
     * @param talker the participant that is taking the floor.
     * @param activeTalkersNumber the number of talkers that have the floor toke
     */
    void onFloorControlTaken(STWVCall session, int pttCallId, boolean isPriorityCall, String talker, int activeTalkersNumber);

    /**
     * Event fired to notify that the taken has been updated.
     *
     * @param session - {@link STWVCall session}
     * @param talker the participant that is taking the floor.
     */
    void onFloorControlUpdated(STWVCall session, String talker);

    /**
     * Event fired to notify that a participant has REVOKED the floor during an active floor taken.
     *
     * @param session - {@link STWVCall session}
     * @param previousState is the {@link STWFloorRevokeReason}.
     */
    void onFloorControlRevoke(STWVCall session, @STWFloorRevokeReason int previousState);

    /**
     * Event fired when the current active PTT call changes.
     */
    void onActivePTTCallChanged();

    /**
     * Event fired to notify that the user is talking in an other channel already.
     */
    void onNotifyUserTalkingInOtherChannel();
}
