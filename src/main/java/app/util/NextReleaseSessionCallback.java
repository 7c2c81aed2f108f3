/*
 * Completion callback for a media burst request that needs no failure sound. On success, with a
 * non-null call and updates not skipped, it logs the session id and stores a temporary channel
 * tail time under it. On error it writes only a debug log with the error message.
 */
package app.util;

import android.util.Pair;

import kotlinx.coroutines.flow.MutableStateFlow;
import app.ptt.ChannelTailTimeManager;

import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

public final class NextReleaseSessionCallback implements CompletionCallback {
    /**
     * True turns onCompletion into a no-op.
     */
    public final boolean skipSessionUpdate;

    public NextReleaseSessionCallback(boolean skipSessionUpdate) {
        this.skipSessionUpdate = skipSessionUpdate;
    }

    @Override
    public void onCompletion(STWVCall call) {
        // Both a null call and skipSessionUpdate skip logging and the tail-time save.
        if (call != null && !this.skipSessionUpdate) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "handlePTTButtonClickPerformed"), "VOIP|VOIP_Walkie_Talkie", " Next release should be in sessionid = " + call.getSessionIdentifier());
            MutableStateFlow sessionState = ChannelTailTimeManager.sessionState;
            // Keyed by the same session identifier that the log line reports as the session for
            // the next release.
            ChannelTailTimeManager.saveTempChannelTailTime(call.getSessionIdentifier());
            STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "handlePTTButtonClickPerformed"), "VOIP|VOIP_Walkie_Talkie", "resultAction = success");
        }

    }

    @Override
    public void onError(CallError error) {
        CallError callError = (CallError) error;
        // Errors are logged only at debug level, with no failure sound and no "failed" line,
        // unlike MediaBurstRequestCallback.
        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "handlePTTButtonClickPerformed"), "VOIP|VOIP_Walkie_Talkie", " requestMediaBurst fail reason : " + callError.getMessage());
    }
}
