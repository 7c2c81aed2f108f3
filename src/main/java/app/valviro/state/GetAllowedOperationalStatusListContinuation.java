/*
 * Continuation tied to OperationalStatusDBHelper.getAllowedOperationalStatusList. When
 * ContinuationImpl resumes it, invokeSuspend records the result, sets the sign bit of labelBits
 * and calls that method again, passing this object.
 */
package app.valviro.state;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetAllowedOperationalStatusListContinuation extends ContinuationImpl {
    public final OperationalStatusDBHelper owner;

    public Object result;
    public int labelBits;

    public GetAllowedOperationalStatusListContinuation(OperationalStatusDBHelper owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        labelBits |= 1 << 31;
        return owner.getAllowedOperationalStatusList(this);
    }
}
