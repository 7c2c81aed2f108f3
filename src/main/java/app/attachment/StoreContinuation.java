/*
 * Holds the resumption state for AttachmentFactory.createAttachmentEntity as a suspend call. When
 * resumed, it stores the result in value, sets the sign bit of label to mark a resume rather than
 * a fresh call, and re-enters that method with itself as the continuation.
 */
package app.attachment;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StoreContinuation extends ContinuationImpl {

    public int label;
    public long delay;
    public Object value;
    public final AttachmentFactory owner;



    public StoreContinuation(AttachmentFactory owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.value = $result;
        this.label |= Integer.MIN_VALUE;
        return owner.createAttachmentEntity(null
            , this, null
            , false
        );
    }
}
