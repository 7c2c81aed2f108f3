/*
 * Saved call state for CallInSettingsManager.checkCallInStatus. On resume, invokeSuspend keeps the
 * incoming value in result, sets label's top bit to mark the resumption and calls
 * checkCallInStatus again with itself.
 */
package app.voip2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationA extends ContinuationImpl {
    public Object result;
    public int label;
    public final CallInSettingsManager owner;

    public ContinuationA(CallInSettingsManager callInSettingsManager, Continuation continuation) {
        super(continuation);
        this.owner = callInSettingsManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.checkCallInStatus(this);
    }
}
