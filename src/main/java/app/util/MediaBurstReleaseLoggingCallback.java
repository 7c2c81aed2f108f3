/*
 * Completion callback for releasing a walkie-talkie media burst. It only logs: success at debug
 * level, failure at error level. It does not read the call or the error.
 */
package app.util;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

public final class MediaBurstReleaseLoggingCallback implements CompletionCallback {

    @Override
    public void onCompletion(STWVCall call) {
        // The call argument is not read, so a null call still logs success.
        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "handlePTTButtonClickPerformed"), "VOIP|VOIP_Walkie_Talkie", "releaseMediaBurst when action UP and user is not talking and not requesting floor => resultAction = success");
    }

    @Override
    public void onError(CallError error) {
        // Only a fixed failure text is written; the error's code and message are left out of the
        // log.
        CallError callError = (CallError) error;
        STWLoggerHelper.LOGGER.e(Pair.create("VoipCallUtil", "handlePTTButtonClickPerformed"), "VOIP|VOIP_Walkie_Talkie", "releaseMediaBurst when action UP and user is not talking and not requesting floor => resultAction = failed");
    }
}
