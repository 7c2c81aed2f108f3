/*
 * Resumes a suspended ContactMappingCollector.emit call: it stores the delivered result, flags
 * label and calls emit again with this object as continuation.
 */
package app.conversation;

import app.contact.mapping.ContactMappingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitUpdateContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final /* synthetic */ ContactMappingCollector flow;

    public EmitUpdateContinuation(ContactMappingCollector contactMappingCollector, Continuation continuation) {
        super(continuation);
        this.flow = contactMappingCollector;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in the sign bit marks a resume of this continuation while the low bits keep the
        // saved state number.
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
