/*
 * Three-argument suspend lambda that combines two Booleans into one, with $command choosing the
 * rule. Command 0 gives false only for the pair (false, true), command 1 gives the logical AND,
 * and every other command gives the logical OR. invoke unboxes both inputs, makes a fresh instance
 * with arity 3 and the same command, stores the inputs in first and second, and calls
 * invokeSuspend directly. The result is therefore returned straight away as a boxed Boolean,
 * without suspending.
 */
package app.dispatch3;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

public final class BooleanCombinerCoroutine extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    /**
     * Selects the combining rule; any value other than 0 and 1 takes the OR branch.
     */
    public final int $command;
    public boolean first;
    public boolean second;

    /**
     * The first argument is the arity handed to SuspendLambda; invoke passes 3 in each branch.
     */
    public BooleanCombinerCoroutine(int i, int i2, Continuation continuation) {
        super(i, continuation);
        this.$command = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Continuation continuation = (Continuation) obj3;
        switch (this.$command) {
            case 0:
                // Each branch unboxes both inputs, which throws if either is null.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                boolean booleanValue2 = ((Boolean) obj2).booleanValue();
                BooleanCombinerCoroutine booleanCombinerCoroutine = new BooleanCombinerCoroutine(3, 0, continuation);
                booleanCombinerCoroutine.first = booleanValue;
                booleanCombinerCoroutine.second = booleanValue2;
                return booleanCombinerCoroutine.invokeSuspend(Unit.INSTANCE);
            case 1:
                boolean booleanValue3 = ((Boolean) obj).booleanValue();
                boolean booleanValue4 = ((Boolean) obj2).booleanValue();
                BooleanCombinerCoroutine booleanCombinerCoroutine2 = new BooleanCombinerCoroutine(3, 1, continuation);
                booleanCombinerCoroutine2.first = booleanValue3;
                booleanCombinerCoroutine2.second = booleanValue4;
                return booleanCombinerCoroutine2.invokeSuspend(Unit.INSTANCE);
            default:
                boolean booleanValue5 = ((Boolean) obj).booleanValue();
                boolean booleanValue6 = ((Boolean) obj2).booleanValue();
                BooleanCombinerCoroutine booleanCombinerCoroutine3 = new BooleanCombinerCoroutine(3, 2, continuation);
                booleanCombinerCoroutine3.first = booleanValue5;
                booleanCombinerCoroutine3.second = booleanValue6;
                return booleanCombinerCoroutine3.invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // z2 starts true and is cleared when the rule for command 0 or 1 fails; z3 starts false
        // and is set in the OR branch when either input is true.
        boolean z2 = true;
        boolean z3 = false;
        switch (this.$command) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                boolean z4 = this.first;
                boolean z5 = this.second;
                // false only when the first is off and the second is on
                if (!z4 && z5) {
                    z2 = false;
                }
                // Example: first false and second true gives false; both false gives true, and
                // first true gives true whatever the second is.
                return Boolean.valueOf(z2);
            case 1:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                // Example: true and false gives false; only true and true keeps true.
                if (!this.first || !this.second) {
                    z2 = false;
                }
                return Boolean.valueOf(z2);
            default:
                CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                boolean z6 = this.first;
                boolean z7 = this.second;
                // Example: false and true gives true; only false and false leaves false.
                if (z6 || z7) {
                    z3 = true;
                }
                return Boolean.valueOf(z3);
        }
    }
}
