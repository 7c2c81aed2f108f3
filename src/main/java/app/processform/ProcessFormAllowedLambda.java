/*
 * Suspend lambda taking a Boolean and a Continuation. invoke unboxes the Boolean, create builds a
 * fresh instance holding it in allowed, and invokeSuspend runs at once with Unit. That body logs
 * the value under MY_BUSINESS_PROCESS and finishes the activity when it is false. It does not
 * suspend and returns Unit.
 */
package app.processform;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import util.StringFormatter;

// Finishes the activity once My Business is no longer allowed
public final class ProcessFormAllowedLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final ProcessFormActivity activity;

    public boolean allowed;

    public ProcessFormAllowedLambda(ProcessFormActivity activity, Continuation<?> continuation) {
        super(2, (Continuation<Object>) continuation);
        this.activity = activity;
    }

    @Override
    public Continuation create(Object obj, Continuation<?> continuation) {
        final ProcessFormAllowedLambda processFormAllowedLambda =
                new ProcessFormAllowedLambda(activity, continuation);
        // Each call gets its own instance, so the value stored here is not shared between
        // invocations.
        processFormAllowedLambda.allowed = ((Boolean) obj).booleanValue();
        return processFormAllowedLambda;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        p1 = ((Boolean) p1).booleanValue();
        return (((ProcessFormAllowedLambda) create(p1, (Continuation<?>) p2))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        final CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown here, before any logging or finishing takes place.
        ResultKt.throwOnFailure(result);

        final boolean bool = this.allowed;
        StringFormatter.logInfo("isMyBusinessAllowed : ", bool, STWLoggerHelper.LOGGER,
                Pair.create("ProcessFormActivity", "initObservers"),
                "MY_BUSINESS_PROCESS");
        if (!bool) {
            activity.finish();
        }

        return Unit.INSTANCE;
    }
}
