package app.emergency5;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.emergency.EmergencyAlertCompletionCallback;
import com.dormeren.smartms.lib.core.api_ktx.ApiResult;
import com.dormeren.smartms.lib.core.api_ktx.Error;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import logging.LogHelper;

/**
 * Receives the answer of the emergency alert OFF request from {@link EmergencyAlertOffCallback}
 * (which resumes its continuation with an ApiResult) for the Java EmergencyAlertManager, which
 * reports to an EmergencyAlertCompletionCallback instead of suspending: a success calls
 * onSuccess(), an error answer gives the callback its code and message. Anything else (no
 * ApiResult: the request did not complete) is REQUEST_FAILED (9). Without a callback there is
 * nobody to tell.
 */
public final class EmergencyAlertOffCompletion implements Continuation<ApiResult<?>> {

    @Nullable
    private final EmergencyAlertCompletionCallback callback;

    public EmergencyAlertOffCompletion(@Nullable EmergencyAlertCompletionCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(@NonNull Object result) {
        if (callback == null) {
            return;
        }
        if (result instanceof ApiResult.Success) {
            callback.onSuccess();
        } else if (result instanceof ApiResult.Error) {
            Error error = ((ApiResult.Error<?>) result).getError();
            LogHelper.notifyError(error != null ? error.getCode() : 9, error != null ? error.getMessage() : null, callback);
        } else {
            LogHelper.notifyError(9, "Cannot stop emergency alert : Request failed", callback);
        }
    }
}
