/*
 * Continuation for OperationalStatusDBHelper.getOperationalStatusByServerIds. Each resume goes
 * through invokeSuspend, which keeps the result, sets the sign bit of labelBits and calls the
 * method again with a null first argument and this object.
 */
package app.valviro.state;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetOperationalStatusByServerIdsContinuation extends ContinuationImpl {
    public final OperationalStatusDBHelper owner;

    public Object result;
    public int labelBits;

    public GetOperationalStatusByServerIdsContinuation(OperationalStatusDBHelper owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        labelBits |= 1 << 31;
        return owner.getOperationalStatusByServerIds(null, this);
    }
}
