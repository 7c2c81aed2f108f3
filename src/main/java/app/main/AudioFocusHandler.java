/*
 * Pauses and resumes VoIP sessions as the app loses and regains audio focus, but only while the
 * flag read through LogHelper.readBoolean(2131034202) is true. Both callbacks read the flag again
 * on every event, so a changed value takes effect at the next focus change without registering
 * anything again.
 */
package app.main;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.VoipCallUtil;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.call.AudioFocusChangedListener;

import logging.LogHelper;

public final class AudioFocusHandler implements AudioFocusChangedListener {

    @Override
    public final void onAudioFocusGain() {
        boolean lossAudioFocusModeEnabled = LogHelper.readBoolean(2131034202);
        LOGGER.d(create("MainManager", "onAudioFocusLoss"), "APPLICATION", "lossAudioFocusModeEnabled = " + lossAudioFocusModeEnabled);
        if (lossAudioFocusModeEnabled) {
            // Zero is passed to the resume call here, where the cellular-call handler passes 2000
            // for the same call.
            VoipCallUtil.resumeOnHoldSessions(0L);
        }
    }

    @Override
    public final void onAudioFocusLoss() {
        boolean lossAudioFocusModeEnabled = LogHelper.readBoolean(2131034202);
        LOGGER.d(create("MainManager", "onAudioFocusLoss"), "APPLICATION", "lossAudioFocusModeEnabled = " + lossAudioFocusModeEnabled);
        if (lossAudioFocusModeEnabled) {
            VoipCallUtil.putAllSessionsOnHold(MainApplication.getContext(), true);
        }
    }
}
