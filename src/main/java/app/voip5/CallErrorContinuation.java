/*
 * Coroutine block that reacts to each ApiResult of starting a call. An ApiResult.Error is logged
 * with its message and closes the activity, and for some error codes it first asks for the needed
 * permissions. Any other result is logged as success and shows a notification. invoke uses create
 * to store the result in a new instance and runs invokeSuspend at once.
 */
package app.voip5;

import logging.LogHelper;
import android.util.Pair;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.ApiResult;
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CallErrorContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object result;
    public final BaseVoipActivity activity;

    public CallErrorContinuation(BaseVoipActivity baseVoipActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = baseVoipActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CallErrorContinuation instance = new CallErrorContinuation(this.activity, continuation);
        instance.result = obj;
        return instance;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CallErrorContinuation instance = (CallErrorContinuation) create((ApiResult) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        instance.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ApiResult apiResult = (ApiResult) this.result;
        // A null result is not an ApiResult.Error, so it takes the success branch, as does any
        // other non-Error result.
        boolean z = apiResult instanceof ApiResult.Error;
        BaseVoipActivity baseVoipActivity = this.activity;
        if (z) {
            CallError callError = (CallError) ((ApiResult.Error) apiResult).getError();
            STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
            Pair create = Pair.create("BaseVoipActivity", "handleErrors");
            // The message and the code both become null when the error itself is null, so the log
            // shows null and the checks below treat the case as an unknown code.
            String message = callError != null ? callError.getMessage() : null;
            LogHelper.logValue("error while triggering the call : ", message, loggerDelegate, create, "VOIP");
            Integer num = callError != null ? new Integer(callError.getCode()) : null;
            // Error codes 2 to 5 get extra handling before the activity closes
            if ((num == null || num.intValue() != 2) && ((num == null || num.intValue() != 3) && ((num == null || num.intValue() != 4) && (num == null || num.intValue() != 5)))) {
                // Reached for a null code or any code outside 2 to 5, for example 7: the activity
                // finishes without a permission request.
                baseVoipActivity.finish();
            } else {
                // Reached for codes 2, 3, 4 or 5, for example 3: the permission request is made
                // before finish.
                baseVoipActivity.getNeededPermissions();
                baseVoipActivity.finish();
            }
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "handleErrors"), "VOIP", "success");
            baseVoipActivity.showNotification();
        }
        return Unit.INSTANCE;
    }
}
