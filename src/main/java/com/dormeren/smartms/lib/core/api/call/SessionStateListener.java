package com.dormeren.smartms.lib.core.api.call;

import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

/**
 * The SessionStateListener provides an API to follow events during a call.
 */
public interface SessionStateListener {

    /**
     * Event fired immediately after a make call request.
     * At this stage we are waiting for server response.
     *
     * @param session the {@link STWVCall} that signals the event.
     */
    void calling(STWVCall session);

    /**
     * Event fired immediately after user has receive the response on the make call request.
     *
     * @param session the {@link STWVCall} that signals the event.
     */
    void inCall(STWVCall session);

    /**
     * Event fired to signal that the request to revoke a call was successful and user can hear the agent.<br>
     *
     * @param session the {@link STWVCall} that signals the event.
     */
    void onSessionStarted(STWVCall session);

    /**
     * Event fired when the media (Video/Audio) of this session was removed, but the session is still active
     *
     * @param session the {@link VoipSessionItem} that signals the event.
     */
    void onSessionStopped(VoipSessionItem session);

    /**
     * Event fired when the media (Video/Audio) of this session was removed to merge, but the session is still active
     *
     * @param session the {@link VoipSessionItem} that was stopped to get merged with this session.
     */
    void onSessionStoppedToMerge(VoipSessionItem session);

    /**
     * Event fired to signal that the session has been connected successfully.<br>
     * A session is connected when the video streaming starts.<br>
     * A session will be connected after starting, if there is a packet streaming <br>
     *
     * @param session the {@link STWVCall} that signals the event.
     */
    void onSessionConnected(STWVCall session);

    /**
     * Event fired when session status changes from Started to OnHold.
     *
     * @param session the {@link STWVCall} that signals the event.
     */
    void onSessionOnHold(STWVCall session);

    /**
     * Event fired to signal that the session is being closed.
     *
     * @param session the {@link VoipSessionItem} that signals the event.
     */
    void onVoipSessionClosed(VoipSessionItem session);

    /**
     * Event fired to signal that the session is being reconnected.
     *
     * @param session the {@link STWVCall} that signals the event.
     */
    void onSessionReconnecting(STWVCall session);

    /**
     * Event fired when session status changes from OnHold to Started.
     *
     * @param session the {@link STWVCall} that signals the event.
     */
    void onSessionResumed(STWVCall session);

    /**
     * Event fired when the device was no longer able to capture audio at the same volume specified by the user.
     * <p/>
     * If possible the user should become aware of this event by visual indications or any other mean.
     *
     * @param session the {@link STWVCall} that signals the event.
     */
    void onAudioCaptureVolumeChanged(STWVCall session);

    /**
     * Event fired to signal that all sessions are being reconnected.
     */
    void onAllSessionsReconnecting();

    /**
     * Event fired when user audio quality changed.
     * The application should consider that regular polling could impact parallel tasks performance.
     *
     * @param session the {@link STWVCall} that signals the event.
     */
    void onQosChanged(STWVCall session);

    /**
     * Event fired when the device was no longer able to play audio at the same volume specified by the user.
     * <p/>
     * If possible the user should become aware of this event by visual indications or any other mean.
     *
     * @param session the {@link STWVCall} that signals the event.
     */
    void onAudioPlayVolumeChanged(STWVCall session);

    /**
     * Event fired when the audio output has been changed
     */
    @Deprecated
    void onAudioOutputChanged();

    /**
     * Event fired when the session has been answered from another device.
     *
     * @param sessionId the session where the event happened.
     */
    void onSessionAnsweredFromOtherDevice(String sessionId);

}
