/*
 * Suspend lambda that forwards an observed Boolean to the activity's lifecycleHelper through
 * setEnabled. invoke unboxes the Boolean and passes it with the continuation to create. create
 * makes a new instance holding the value, and invoke then calls invokeSuspend on that instance
 * with Unit.
 */
package app.processform;

import kotlin.ResultKt;
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Applies the observed enabled state to the activity
public final class ProcessOptionsEnabledLambda extends SuspendLambda
    implements Function2<Object, Object, Object> {

    public final ProcessOptionsActivity activity;

    public boolean enabled;

    public ProcessOptionsEnabledLambda(final ProcessOptionsActivity activity,
        Continuation<?> continuation) {

        super(2, (Continuation<Object>) continuation);
        this.activity = activity;
    }

    @Override
    public Continuation create(Object value, Continuation<?> continuation) {
        ProcessOptionsEnabledLambda lambda = new ProcessOptionsEnabledLambda(activity, continuation);
        lambda.enabled = ((Boolean) value).booleanValue();
        return lambda;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        p1 = ((Boolean) p1).booleanValue();
        return (((ProcessOptionsEnabledLambda) create(p1, (Continuation<?>) p2))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        Object object = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result is rethrown here, so setEnabled is skipped; otherwise the body does not
        // suspend and returns Unit.
        ResultKt.throwOnFailure(result);
        final boolean bool = this.enabled;

        activity.lifecycleHelper.setEnabled(bool);

        return Unit.INSTANCE;
    }
}
