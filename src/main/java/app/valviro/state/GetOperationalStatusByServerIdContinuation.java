/*
 * Continuation tied to OperationalStatusDBHelper.getOperationalStatusByServerId. On resume,
 * invokeSuspend saves the result, sets bit 31 of labelBits and calls the method again with 0L and
 * this object. The timestamp, tag, recipients and repository fields are public and are not read in
 * this class.
 */
package app.valviro.state;

import android.util.Pair;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetOperationalStatusByServerIdContinuation extends ContinuationImpl {
    public final OperationalStatusDBHelper owner;

    public long timestamp;
    public String tag;
    public Pair recipients;
    public OperationalStatusDBHelper repository;
    public Object result;
    public int labelBits;

    public GetOperationalStatusByServerIdContinuation(OperationalStatusDBHelper owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        labelBits |= 1 << 31;
        return owner.getOperationalStatusByServerId(0L, this);
    }
}
