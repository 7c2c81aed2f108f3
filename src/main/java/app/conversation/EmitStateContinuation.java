/*
 * Resumes a suspended MappingCollector.emit call: it saves the delivered result, flags label and
 * calls emit again, passing itself as continuation.
 */
package app.conversation;

import app.messaging2.MappingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitStateContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final /* synthetic */ MappingCollector flow;

    public EmitStateContinuation(MappingCollector mappingCollector, Continuation continuation) {
        super(continuation);
        this.flow = mappingCollector;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks the call below as a resume; the lower bits keep the state number.
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
