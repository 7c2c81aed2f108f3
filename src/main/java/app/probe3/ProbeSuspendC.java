/*
 * Suspension state for SettingsRepository.loadState: on resume it stores the result, sets label's
 * top bit and calls loadState again with this object as its continuation.
 */
package app.probe3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProbeSuspendC extends ContinuationImpl {
    public int label;
    public Object result;
    public final SettingsRepository owner;

    public ProbeSuspendC(SettingsRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadState(this);
    }
}
