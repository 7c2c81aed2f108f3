/*
 * Continuation state for ProcessAutoSaveSetter.setProcessAutoSave. When resumed, it stores the
 * result, sets the sign bit of resultFlags, and calls setProcessAutoSave again with itself, so
 * that method can carry on from the saved state.
 */
package app.mybusiness.process;

import android.content.Context;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OuterContinuation extends ContinuationImpl {
    public boolean flag;
    public Context context;
    public Object result;
    public int resultFlags;
    public final ProcessAutoSaveSetter owner;

    public OuterContinuation(ProcessAutoSaveSetter processAutoSaveSetter, Continuation continuation) {
        super(continuation);
        this.owner = processAutoSaveSetter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultFlags |= Integer.MIN_VALUE;
        return this.owner.setProcessAutoSave(null, false, this);
    }
}
