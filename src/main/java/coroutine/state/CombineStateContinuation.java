/*
 * Continuation object for a suspending migrate on SharedPrefsMigrator. Here data holds the resumed
 * value and the int field named result serves as the state machine's label.
 */
package coroutine.state;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CombineStateContinuation extends ContinuationImpl {
    public Object data;
    // value kept across the suspension point
    public Object savedValue;
    public final SharedPrefsMigrator migrator;
    public int result;

    public CombineStateContinuation(SharedPrefsMigrator sharedPrefsMigrator, Continuation continuation) {
        super(continuation);
        this.migrator = sharedPrefsMigrator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.data = obj;
        // sign bit marks this continuation as being resumed
        this.result |= Integer.MIN_VALUE;
        // Re-entering migrate with this object lets it resume from the flagged result field, with
        // savedValue restored, instead of restarting.
        return this.migrator.migrate(null, null, this);
    }
}
