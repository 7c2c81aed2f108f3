/*
 * Continuation for OperationalStatusDBHelper.deleteOperationalStatusList. On resume,
 * ContinuationImpl calls invokeSuspend, which saves the result, sets bit 31 of labelBits (the sign
 * bit) and calls the method again with a null first argument and this object.
 */
package app.valviro.state;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeleteOperationalStatusListContinuation extends ContinuationImpl {
    public final OperationalStatusDBHelper owner;

    public Object result;
    public int labelBits;

    public DeleteOperationalStatusListContinuation(OperationalStatusDBHelper owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        labelBits |= 1 << 31;
        return owner.deleteOperationalStatusList(null, this);
    }
}
