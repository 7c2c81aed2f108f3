/*
 * Completion callback for a walkie-talkie media burst request. On success, when a call is given
 * and updates are not skipped, it logs the session id and stores a temporary channel tail time
 * under that id. On error it logs the error message, plays a failure sound for the session
 * captured at construction unless the error code is 29, and then logs the failure.
 */
package app.util;

import android.util.Pair;

import kotlinx.coroutines.flow.MutableStateFlow;
import app.ptt.ChannelTailTimeManager;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import java.util.concurrent.atomic.AtomicLong;

public final class MediaBurstRequestCallback implements CompletionCallback {
    /**
     * Used only by onError to play the failure sound; the success path uses the call passed to
     * onCompletion.
     */
    public final STWVCall burstSession;
    /**
     * When true, onCompletion does nothing at all, not even logging.
     */
    public final boolean skipSessionUpdate;

    public MediaBurstRequestCallback(STWVCall call, boolean skipSessionUpdate) {
        this.skipSessionUpdate = skipSessionUpdate;
        this.burstSession = call;
    }

    @Override
    public void onCompletion(STWVCall call) {
        // A null call also skips the whole success path, because its session identifier is needed.
        if (call != null && !this.skipSessionUpdate) {
            STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
            loggerDelegate.d(Pair.create("VoipCallUtil", "handlePTTButtonClickPerformed"), "VOIP|VOIP_Walkie_Talkie", " Next release should be in session id = " + call.getSessionIdentifier());
            MutableStateFlow sessionState = ChannelTailTimeManager.sessionState;
            // The tail time is stored under the session identifier, so a later lookup must use the
            // same id.
            ChannelTailTimeManager.saveTempChannelTailTime(call.getSessionIdentifier());
            loggerDelegate.d(Pair.create("VoipCallUtil", "handlePTTButtonClickPerformed"), "VOIP|VOIP_Walkie_Talkie", "resultAction = success");
        }
    }

    @Override
    public void onError(CallError error) {
        CallError callError = (CallError) error;
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.d(Pair.create("VoipCallUtil", "handlePTTButtonClickPerformed"), "VOIP|VOIP_Walkie_Talkie", " requestMediaBurst fail reason : " + callError.getMessage());
        // Error code 29 is the only one that stays silent; every other code plays the failure
        // sound.
        if (callError.getCode() != 29) {
            MainApplication.getContext();
            CallAudioPlayer callSoundPlayer = CallAudioPlayer.getInstance();
            AtomicLong atomicLong = VoipCallUtil.lastActionTime;
            Boolean falseValue = Boolean.FALSE;
            // Both values of the Pair are false; it is passed as the last argument to
            // startFloorControlSound.
            Pair pair = new Pair(falseValue, falseValue);
            // The sound plays against burstSession, the session stored at construction, because
            // onError receives no call.
            CallAudioPlayer.startFloorControlSound(this.burstSession, "media_burst_request_failed_voip.opus", false, pair);
        }
        // The failure is logged at error level whatever the code, after any sound has started.
        loggerDelegate.e(Pair.create("VoipCallUtil", "handlePTTButtonClickPerformed"), "VOIP|VOIP_Walkie_Talkie", "resultAction = failed");
    }
}
