/*
 * Holds the suspension state for MappingCollector.emit from app.messaging2; invokeSuspend records
 * the resumed outcome and calls emit again.
 */
package app.contact.mapping;

import app.messaging2.MappingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuationFgM extends ContinuationImpl {
    public Object result;
    public int label;
    public final MappingCollector outer;

    public EmitContinuationFgM(MappingCollector collector, Continuation continuation) {
        super(continuation);
        this.outer = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Keeps the value or failure the awaited call resumed with, so emit can read it once
        // re-entered.
        this.result = obj;
        // Flags the call as a resumption of the suspended function
        this.label |= Integer.MIN_VALUE;
        return this.outer.emit(null, this);
    }
}
