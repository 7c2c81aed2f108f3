/*
 * Turns the three outcomes of a settings request into one ApiResult delivered to a listener. Both
 * failure paths give ApiResult.Error with the REQUEST_FAILED code and a fixed message, and success
 * gives ApiResult.Success. A null listener makes every callback do nothing.
 */
package app.contact;

import com.dormeren.smartms.lib.core.api_ktx.ApiResult;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt;
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Callback used to receive the result of a public visibility change request.
 */
public final class VisibilityCallback implements SettingsRequestCallback {
    /** Listener invoked with the operation result. */
    public final Function1<? super ApiResult<Unit>, Unit> listener;

    /**
     * The listener may be null; each callback checks it before use.
     */
    public VisibilityCallback(Function1<? super ApiResult<Unit>, Unit> function1) {
        this.listener = function1;
    }

    @Override
    public final void onFailure(String str) {
        Function1<? super ApiResult<Unit>, Unit> function1 = this.listener;
        if (function1 != null) {
            // The failure text passed in is not part of the result; the listener always gets this
            // fixed message.
            function1.invoke(new ApiResult.Error<>(new ContactErrorKt(ContactErrorKt.ErrorCode.Companion.getREQUEST_FAILED(),
                    "Cannot change the user public visibility : request failed", null)));
        }
    }

    @Override
    public final void onErrorCode(int i) {
        Function1<? super ApiResult<Unit>, Unit> function1 = this.listener;
        if (function1 != null) {
            // Whatever the error code, the listener gets REQUEST_FAILED; only the message tells
            // this path apart from onFailure.
            function1.invoke(new ApiResult.Error<>(new ContactErrorKt(ContactErrorKt.ErrorCode.Companion.getREQUEST_FAILED(),
                    "An error has occurred when changing the user public visibility", null)));
        }
    }

    @Override
    public final void onSuccess() {
        Function1<? super ApiResult<Unit>, Unit> function1 = this.listener;
        if (function1 != null) {
            // Success carries null rather than Unit.INSTANCE, so listeners must not expect a
            // non-null value.
            function1.invoke(new ApiResult.Success<>(null));
        }
    }
}
