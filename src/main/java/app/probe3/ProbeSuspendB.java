/*
 * Suspension state for SettingsRepository.updateSettings, with two int slots and a
 * SettingsRepository slot: on resume it stores the result, sets label's top bit and calls
 * updateSettings again with this object and 0 for each int argument.
 */
package app.probe3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProbeSuspendB extends ContinuationImpl {
    public int label;
    public Object result;
    public int savedIndex;
    public int savedPosition;
    public SettingsRepository probe;
    public final SettingsRepository owner;

    public ProbeSuspendB(SettingsRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.updateSettings(0, 0, 0, this);
    }
}
