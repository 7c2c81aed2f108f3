/*
 * Resumes a suspended MappingCollector.emit call by storing the result, flagging label and calling
 * emit again with this object as its continuation.
 */
package app.conversation;

import app.messaging2.MappingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitProgressContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final /* synthetic */ MappingCollector flow;

    public EmitProgressContinuation(MappingCollector mappingCollector, Continuation continuation) {
        super(continuation);
        this.flow = mappingCollector;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the re-entry that this is a resume; the low bits still hold the state
        // number.
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
