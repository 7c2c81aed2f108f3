/*
 * Continuation object for a suspending emit on AttachmentRepository, held in the field named
 * collector. It keeps the label and the last resumed value between suspensions.
 */
package coroutine.state;

import app.flow.dispatch.AttachmentRepository;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitStateContinuation extends ContinuationImpl {
    public final AttachmentRepository collector;
    public int label;
    public Object result;

    public EmitStateContinuation(AttachmentRepository attachmentRepository, Continuation continuation) {
        super(continuation);
        this.collector = attachmentRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks this continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        // Passing this flagged object back to emit makes it continue from label rather than
        // running from the start.
        return this.collector.emit(null, this);
    }
}
