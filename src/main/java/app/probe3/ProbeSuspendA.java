package app.probe3;

import bm.d_2;
import dm.c_2;

/**
 * Continuation state for SettingsRepository.syncSettings; label and probe hold progress across
 * suspension.
 */
public final class ProbeSuspendA extends c_2 {
    public int label;
    public SettingsRepository probe;
    public Object result;
    public final SettingsRepository owner;

    public ProbeSuspendA(SettingsRepository owner, d_2 continuation) {
        super(continuation);

        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the call as a resume so syncSettings reuses this frame.
        this.label |= 0x80000000;
        return this.owner.syncSettings(this);
    }
}
