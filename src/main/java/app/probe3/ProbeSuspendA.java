/*
 * Suspension state for SettingsRepository.syncSettings: on resume it stores the result, sets
 * label's top bit and calls syncSettings again with this object; probe is a further
 * SettingsRepository slot.
 */
package app.probe3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProbeSuspendA extends ContinuationImpl {
    public int label;
    public SettingsRepository probe;
    public Object result;
    public final SettingsRepository owner;

    public ProbeSuspendA(SettingsRepository owner, Continuation continuation) {
        super(continuation);

        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.owner.syncSettings(this);
    }
}
