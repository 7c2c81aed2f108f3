/*
 * A three-argument suspend function that reduces a call state and a boolean to one boolean. invoke
 * builds a fresh instance for each call with the same variant, stores the two inputs in fields and
 * runs invokeSuspend at once. invokeSuspend never suspends. The variant only changes the argument
 * order; all variants apply the same result rule.
 */
package app.voip.onetoone;

import app.callstate.CallState;
import app.callstate.Idle;

import kotlin.ResultKt;
import kotlin.Unit;

public final class CallStateFilterLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function3<Object, Object, Object, Object> {
    /**
     * Input call state; the only thing checked is whether it is an Idle instance.
     */
    public CallState state;
    /**
     * The Boolean argument is unboxed on assignment, so callers must pass a non-null value.
     */
    public boolean flag;
    /**
     * Copied to every instance invoke creates. Any value other than 0 or 1 is handled like 2.
     */
    public final int variant;

    public CallStateFilterLambda(int arity, int variant, kotlin.coroutines.Continuation continuation) {
        super(arity, continuation);
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // variant 0 receives (state, flag); the other variants receive (flag, state)
        switch (this.variant) {
            case 0: {
                // A new instance per call keeps the inputs of separate invocations from sharing
                // fields. obj3 is the caller's continuation.
                CallStateFilterLambda lambda = new CallStateFilterLambda(3, 0, (kotlin.coroutines.Continuation) obj3);
                lambda.state = (CallState) obj;
                lambda.flag = (Boolean) obj2;
                return lambda.invokeSuspend(Unit.INSTANCE);
            }
            case 1: {
                CallStateFilterLambda lambda = new CallStateFilterLambda(3, 1, (kotlin.coroutines.Continuation) obj3);
                lambda.flag = (Boolean) obj;
                lambda.state = (CallState) obj2;
                return lambda.invokeSuspend(Unit.INSTANCE);
            }
            default: {
                CallStateFilterLambda lambda = new CallStateFilterLambda(3, 2, (kotlin.coroutines.Continuation) obj3);
                lambda.flag = (Boolean) obj;
                lambda.state = (CallState) obj2;
                return lambda.invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    /**
     * Every variant yields true only when the state is not Idle and the flag is true; for
     * example, Idle with flag true gives false.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        // Only variant 1 reads this default. It is cleared whenever the condition fails; for
        // example, a non-Idle state with flag false leaves false.
        boolean result = true;
        switch (this.variant) {
            case 0: {
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the resume value is a failed Result. Here it is Unit, so the check
                // passes before the state test.
                ResultKt.throwOnFailure(obj);
                return Boolean.valueOf(!(this.state instanceof Idle) && this.flag);
            }
            case 1: {
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                if ((!(this.state instanceof Idle) && this.flag) == false) {
                    result = false;
                }
                return Boolean.valueOf(result);
            }
            default: {
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                return Boolean.valueOf(!(this.state instanceof Idle) && this.flag);
            }
        }
    }
}
