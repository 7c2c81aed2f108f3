/*
 * Resume frame for GroupCallRepositoryImp.resolveDisplayName. It keeps the owning repository, the
 * last resume value and a label, and on resume calls that static method again with itself.
 */
package app.voip.onetoone;

public final class GroupCallContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public final GroupCallRepositoryImp owner;
    public Object result;

    public GroupCallContinuation(GroupCallRepositoryImp repository, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return GroupCallRepositoryImp.resolveDisplayName(this.owner, null, this);
    }
}
