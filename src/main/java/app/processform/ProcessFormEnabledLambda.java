/*
 * Suspend lambda that receives a Boolean and sets the activity's back pressed callback enabled or
 * disabled to match. invoke unboxes the value, create makes a new instance carrying it in enabled,
 * and invokeSuspend then runs at once with Unit. The body rethrows a failed result before touching
 * the activity and returns Unit without suspending.
 */
package app.processform;

import kotlin.ResultKt;
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Applies the observed enabled state to the activity's back pressed callback
public final class ProcessFormEnabledLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final ProcessFormActivity activity;

    public boolean enabled;

    public ProcessFormEnabledLambda(ProcessFormActivity activity, Continuation<?> continuation) {
        super(2, (Continuation<Object>) continuation);
        this.activity = activity;
    }

    @Override
    public Continuation create(Object obj, Continuation<?> continuation) {
        final ProcessFormEnabledLambda processFormEnabledLambda =
                new ProcessFormEnabledLambda(activity, continuation);
        processFormEnabledLambda.enabled = ((Boolean) obj).booleanValue();
        return processFormEnabledLambda;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // A non-Boolean p1 fails here with ClassCastException and a null one with
        // NullPointerException from unboxing, before any instance is created.
        p1 = ((Boolean) p1).booleanValue();
        return (((ProcessFormEnabledLambda) create(p1, (Continuation<?>) p2)))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        final CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);

        final boolean bool = this.enabled;

        activity.backPressedCallback.setEnabled(bool);

        return Unit.INSTANCE;
    }
}
