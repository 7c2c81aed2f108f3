package com.dormeren.smartms.lib.core.network.voip;

import android.content.Context;
import android.media.AudioManager;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.util.CallAudioPlayer;

/**
 * The audio a call session leaves behind: the looping ringback tone that VoipSessionListener /
 * SessionParticipantHandler start for an outgoing session, and the phone's speaker.
 */
public final class CallSessionManager {

    private static final CallSessionManager INSTANCE = new CallSessionManager();

    public static CallSessionManager getInstance() {
        return INSTANCE;
    }

    /** Stops the ringback of the session (a session that starts reconnecting no longer rings back). */
    public void stopRingbackTone(String sessionId) {
        STWLoggerHelper.LOGGER.d(Pair.create("CallSessionManager", "stopRingbackTone"), "VOIP|VOIP_Call", "sessionId = " + sessionId);
        CallAudioPlayer.getInstance().stopMediaPlayerRingtone();
    }

    /**
     * Called once a session has left VoipSessionManager: with no call left calling or in call
     * (hasCallInProgress), the ringback tone that such a call started is stopped.
     */
    public void refreshSessionStatus() {
        boolean callInProgress = VoipSessionManager.getInstance().hasCallInProgress();
        STWLoggerHelper.LOGGER.d(Pair.create("CallSessionManager", "refreshSessionStatus"), "VOIP|VOIP_Call", "callInProgress = " + callInProgress);
        if (!callInProgress) {
            CallAudioPlayer.getInstance().stopMediaPlayerRingtone();
        }
    }

    /** Turns the phone's speaker on or off (off when a call ends, so the next sound is not on the speaker). */
    public void setSpeakerState(Context context, boolean speakerOn) {
        AudioManager audioManager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(speakerOn);
        }
    }
}
