/*
 * Resume frame for OneToOneCallRepository.resolveDisplayName. It holds the repository, the resume
 * value and a label, and on resume calls that instance method again, passing itself as the
 * continuation.
 */
package app.voip.onetoone;

public final class InviteStateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public final OneToOneCallRepository owner;
    public Object result;

    public InviteStateContinuation(OneToOneCallRepository repository, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolveDisplayName(null, null, this);
    }
}
