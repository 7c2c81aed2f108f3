package app.probe3;

import bm.d_2;
import dm.c_2;

/**
 * Continuation state for SettingsRepository.loadState.
 */
public final class ProbeSuspendC extends c_2 {
    public int label;
    public Object result;
    public final SettingsRepository owner;

    public ProbeSuspendC(SettingsRepository owner, d_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit flags a resumption of loadState.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadState(this);
    }
}
