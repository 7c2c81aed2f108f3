/*
 * Holds the suspended state of AttachmentRepository.deleteAttachments between resumptions.
 * Resuming stores the value passed in and re-enters that method with this object as its
 * continuation.
 */
package app.data;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

public final class ContinuationWrapper extends ContinuationImpl {
    /**
     * Progress marker read by deleteAttachments; its sign bit is set on each resumption.
     */
    public int label;
    public List p$;
    public Object result;
    public final AttachmentRepository this$0;

    public ContinuationWrapper(AttachmentRepository attachmentRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = attachmentRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Keeps the resumed value for deleteAttachments to pick up when it is re-entered.
        this.result = obj;
        // flag this call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.deleteAttachments(null, null, this);
    }
}
