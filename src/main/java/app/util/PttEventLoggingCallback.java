/*
 * Completion callback for a push-to-talk button event that records only the outcome, success at
 * debug level and failure at error level, without reading the call or the error.
 */
package app.util;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

public final class PttEventLoggingCallback implements CompletionCallback {
    @Override
    public void onCompletion(STWVCall call) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "handlePTTButtonClickPerformed"), "VOIP|VOIP_Walkie_Talkie", "resultAction = success");
    }

    @Override
    public void onError(CallError error) {
        // The error is cast but not logged, so the log shows that a failure happened and not why.
        CallError callError = (CallError) error;
        STWLoggerHelper.LOGGER.e(Pair.create("VoipCallUtil", "handlePTTButtonClickPerformed"), "VOIP|VOIP_Walkie_Talkie", "resultAction = failed");
    }
}
