/*
 * Wraps an STWConferencingUrlCallback so the caller gets either a non-blank URL or a code 18
 * CallError.
 */
package app.call5;

import app.media.StringUtil;

import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.STWConferencingUrlCallback;

public final class ConferencingUrlCallbackWrapper implements STWConferencingUrlCallback {
    @Override
    public final void onError(CallError error) {
        // The incoming error is not passed on. The callback always gets the same fixed code 18
        // message.

        if (callback != null) {
            callback.onError(new CallError(18, "Conferencing URL could not be created"));
        }
    }

    @Override
    public final void onSuccess(String url) {
        String conferencingUrl = url;

        // A URL that StringUtil.isBlank rejects counts as a failure: it reaches the caller as a
        // code 18 error, not as a success.
        if (StringUtil.isBlank(conferencingUrl)) {
            if (callback != null) {
                callback.onError(new CallError(18, "Conferencing URL could not be created (Empty URL!)"));
            }
        } else if (callback != null) {
            callback.onSuccess(conferencingUrl);
        }
    }


    public ConferencingUrlCallbackWrapper(STWConferencingUrlCallback callback) {
        this.callback = callback;
    }

    /**
     * When null, both the success and the error results are discarded.
     */
    public final STWConferencingUrlCallback callback;
}
