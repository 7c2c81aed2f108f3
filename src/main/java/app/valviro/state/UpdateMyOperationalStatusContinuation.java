/*
 * Continuation for OperationalStatusDBHelper.updateMyOperationalStatus. On resume, invokeSuspend
 * stores the result, sets bit 31 of labelBits and calls updateMyOperationalStatus again with null,
 * 0 and this object. The subscriber, flags and repository fields are public and are not read in
 * this class.
 */
package app.valviro.state;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateMyOperationalStatusContinuation extends ContinuationImpl {
    public final OperationalStatusDBHelper owner;

    public STWSubscriber subscriber;
    public int flags;
    public OperationalStatusDBHelper repository;
    public Object result;
    public int labelBits;

    public UpdateMyOperationalStatusContinuation(OperationalStatusDBHelper owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        labelBits |= 1 << 31;
        return owner.updateMyOperationalStatus(null, 0, this);
    }
}
