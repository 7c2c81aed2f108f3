/*
 * Turns an ApiResult.Error into user feedback for a ProcessFormModelView, as a coroutine body that
 * never suspends. invoke builds a fresh copy through create and runs invokeSuspend at once, which
 * reads the error's code and picks a branch. Code 10 posts one message to
 * viewModel.mutableHistoryVersion. Code 7 posts a message chosen by connectivity and reports false
 * to onResult. Every other code, or a missing error, runs onDismiss. Each branch invokes at most
 * one of the two callbacks.
 */
package app.process3;

import android.content.Context;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.ApiResult;

import app.network.NetworkSettingsHelper;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ApiErrorHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiResult error;
    public final ProcessFormModelView viewModel;
    public final Context context;
    /**
     * Called with Boolean.FALSE only in the code 7 branch; when it is null that branch returns
     * null instead of Unit.
     */
    public final Function1 onResult;
    public final Function0 onDismiss;

    public ApiErrorHandler(ApiResult.Error error, ProcessFormModelView viewModel, Context context, Function1 onResult, Function0 onDismiss, Continuation completion) {
        super(2, completion);
        this.error = error;
        this.viewModel = viewModel;
        this.context = context;
        this.onResult = onResult;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        Context context = this.context;
        return new ApiErrorHandler((ApiResult.Error) this.error, viewModel, context, onResult, onDismiss, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ApiErrorHandler) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // A null inner error leaves errorCode null, which falls through to the onDismiss branch.
        com.dormeren.smartms.lib.core.api_ktx.Error apiError = ((ApiResult.Error) this.error).getError();
        Unit returnValue = null;
        Integer errorCode;
        if (apiError != null) {
            int code = apiError.getCode();
            errorCode = new Integer(code);
        } else {
            errorCode = null;
        }
        ProcessFormModelView viewModel = this.viewModel;
        Unit unitValue = Unit.INSTANCE;
        Context context = this.context;
        // Code 10 only posts the message; neither onResult nor onDismiss runs.
        if (errorCode != null && errorCode.intValue() == 10) {
            viewModel.mutableHistoryVersion.postValue(context.getString(2132017245));
            return unitValue;
        } else if (errorCode != null && errorCode.intValue() == 7) {
            // Example: code 7 while NetworkSettingsHelper.isConnected reports false posts the
            // second string, then calls onResult with false.
            if (NetworkSettingsHelper.isConnected(context)) {
                viewModel.mutableHistoryVersion.postValue(context.getString(2132018395));
            } else {
                viewModel.mutableHistoryVersion.postValue(context.getString(2132018394));
            }
            Function1 callback = this.onResult;
            if (callback == null) {
                return returnValue;
            }
            callback.invoke(Boolean.FALSE);
            return unitValue;
        } else {
            Function0 dismiss = this.onDismiss;
            // Code 9 and any other code take the same steps here: onDismiss runs when set and the
            // result is Unit, or null when onDismiss is absent.
            if (errorCode == null || errorCode.intValue() != 9) {
                if (dismiss == null) {
                    return returnValue;
                }
                dismiss.invoke();
                return unitValue;
            } else if (dismiss == null) {
                return returnValue;
            } else {
                dismiss.invoke();
                return unitValue;
            }
        }
    }
}
