/*
 * Callback passed when a received clip's message is reported as played. Both outcomes only write a
 * debug log under the ATTACHMENT tag, and the Error argument is neither inspected nor logged.
 */
package app.attachment5;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class AudioClipPlayedCallback implements STWOperationCallback
{

    @Override
    public final void onError(Error obj) {
        STWLoggerHelper.LOGGER.d(Pair.create("AudioClipAttachmentReceiveView", "handleAudioClipPlayed"), "ATTACHMENT","on Error");
    }

    @Override
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("AudioClipAttachmentReceiveView", "handleAudioClipPlayed"), "ATTACHMENT","on Success");
    }
}
