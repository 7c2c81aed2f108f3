/*
 * Adapts a callback-style data request to a coroutine. Whichever of the three outcomes arrives
 * cancels the timer, wraps the data or the error in an ApiResult, and completes the deferred that
 * the caller awaits.
 */
package app.api;

import kotlinx.coroutines.CompletableDeferred;

import app.sip.request.BaseRequest;

import com.dormeren.smartms.lib.core.api_ktx.ApiResult;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;

import java.util.Timer;

@SuppressWarnings("unchecked")
public final class TimedApiCallback extends DataProvider {
    public final Timer timer;
    /** Completed with the request's ApiResult; the caller awaits it. */
    @SuppressWarnings("rawtypes")
    public final CompletableDeferred callback;

    @SuppressWarnings("rawtypes")
    public TimedApiCallback(Timer timer, CompletableDeferred callback) {
        super(24);
        this.timer = timer;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        // The data must be a String; anything else throws ClassCastException before the timer is
        // cancelled or the deferred is completed.
        String value = (String) data;
        // Timer.cancel discards the timer's scheduled tasks, so none of them runs after a result
        // has arrived.
        timer.cancel();
        ApiResult.Success<String> result = new ApiResult.Success<>(value);
        callback.complete(result);
    }

    @Override
    public void onError(BaseRequest request, int errorId) {
        timer.cancel();
        ApiResult.Error<Void> result = new ApiResult.Error<>(
                new com.dormeren.smartms.lib.core.api_ktx.Error(errorId, null));
        callback.complete(result);
    }

    @Override
    public void onFailure(String failureReason) {
        timer.cancel();
        // Failures use code -2 with the reason text, while onError passes the request's errorId
        // with no message.
        ApiResult.Error<Void> result = new ApiResult.Error<>(
                new com.dormeren.smartms.lib.core.api_ktx.Error(-2, failureReason));
        callback.complete(result);
    }
}
