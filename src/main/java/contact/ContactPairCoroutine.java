/*
 * A three-argument suspend lambda that reduces a boolean flag and a number to one Integer. invoke
 * unboxes both values into a fresh instance and returns that instance's invokeSuspend result.
 */
package contact;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

public final class ContactPairCoroutine extends SuspendLambda implements Function3<Object, Object, Object, Object> {

    public boolean Z$0;
    public int I$0;

    /**
     * The arity is passed in by the caller. invoke always uses 3: the two values plus the
     * continuation.
     */
    public ContactPairCoroutine(int resultContinuation, Continuation getContactsCoroutine) {
        super(resultContinuation, getContactsCoroutine);
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        boolean first = ((Boolean) p1).booleanValue();
        // Accepts any boxed Number. intValue truncates longs and doubles, so 5.9 becomes 5.
        int second = ((Number) p2).intValue();
        Continuation continuation = (Continuation) p3;
        ContactPairCoroutine coroutine = new ContactPairCoroutine(3, continuation);
        coroutine.Z$0 = first;
        coroutine.I$0 = second;
        // The caller receives the computed Integer, not Unit.
        return coroutine.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        boolean first = Z$0;
        // Example: first false and second 7 give 7; first true and second 7 give -1.
        int second = I$0;

        // -1 while the flag is set, otherwise the given number
        int count = first ? -1 : second;
        return new Integer(count);
    }

}
