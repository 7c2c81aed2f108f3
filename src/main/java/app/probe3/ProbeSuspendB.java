package app.probe3;

import bm.d_2;
import dm.c_2;

/**
 * Continuation state for updateSettings; savedIndex and savedPosition carry loop state across
 * suspension.
 */
public final class ProbeSuspendB extends c_2 {
    public int label;
    public Object result;
    public int savedIndex;
    public int savedPosition;
    public SettingsRepository probe;
    public final SettingsRepository owner;

    public ProbeSuspendB(SettingsRepository owner, d_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit flags a resumption; the zero arguments are placeholders the resumed call does
        // not read from here.
        this.label |= Integer.MIN_VALUE;
        return this.owner.updateSettings(0, 0, 0, this);
    }
}
