/*
 * Listens to VoIP session events but acts on only two of them, connected and reconnecting. In both
 * cases it reads the active call's title and state pair from VoipCallUtil, logs it, and passes it
 * to the TeloSystem manager to draw with the application context. Every other callback has an
 * empty body, so hold, resume, stop and volume changes do not redraw.
 */
package app.util;

import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.call.SessionStateListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.telosystem.api.STWTeloSystemManager;

/**
 * Draws the active call title and channel state through the TeloSystem manager
 * when a session connects or reconnects.
 */
public final class HardwareSessionStateListener implements SessionStateListener {
    @Override
    public void onSessionReconnecting(STWVCall session) {
        // first holds the group name and second the channel state; the same Pair object is passed
        // unchanged to drawText.
        Pair pair = VoipCallUtil.getActiveCallTitleAndState();
        String groupName = (String) pair.first;
        // Unchecked casts; a Pair holding non-String values would throw ClassCastException here
        // before anything is drawn.
        String channelState = (String) pair.second;
        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "onSessionConnected"), "HARDWARE", " groupName = " + groupName + " ,channelState = " + channelState);
        // The application context is used rather than anything from the session, so drawing does
        // not depend on a live activity.
        STWTeloSystemManager.getInstance().drawText(MainApplication.getContext(), pair);
    }

    /**
     * Empty: volume changes do not redraw the display.
     */
    @Override
    public void onAudioPlayVolumeChanged(STWVCall session) {
    }

    @Override
    public void onSessionOnHold(STWVCall session) {
    }

    @Override
    public void onAllSessionsReconnecting() {
    }

    @Override
    public void onAudioCaptureVolumeChanged(STWVCall session) {
    }

    @Override
    public void inCall(STWVCall session) {
    }

    @Override
    public void onQosChanged(STWVCall session) {
    }

    @Override
    public void onSessionResumed(STWVCall session) {
    }

    @Override
    public void onAudioOutputChanged() {
    }

    @Override
    public void calling(STWVCall session) {
    }

    /**
     * Empty: closing a session does not clear what was drawn last.
     */
    @Override
    public void onVoipSessionClosed(VoipSessionItem session) {
    }

    @Override
    public void onSessionAnsweredFromOtherDevice(String sessionId) {
    }

    @Override
    public void onSessionConnected(STWVCall session) {
        // Runs the same read, log and draw steps as onSessionReconnecting, so a reconnect and a
        // connect leave the same text on screen.
        Pair pair = VoipCallUtil.getActiveCallTitleAndState();
        String groupName = (String) pair.first;
        String channelState = (String) pair.second;
        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "onSessionConnected"), "HARDWARE", " groupName = " + groupName + " ,channelState = " + channelState);
        STWTeloSystemManager.getInstance().drawText(MainApplication.getContext(), pair);
    }

    @Override
    public void onSessionStopped(VoipSessionItem session) {
    }

    @Override
    public void onSessionStarted(STWVCall session) {
    }

    @Override
    public void onSessionStoppedToMerge(VoipSessionItem session) {
    }
}
