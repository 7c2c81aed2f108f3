/*
 * Saved call state for CallInSettingsManager.enableCallIn. On resume it stores the incoming value
 * in result, sets label's top bit and re-enters enableCallIn with itself; the boolean passed on
 * each resume is false.
 */
package app.voip2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationB extends ContinuationImpl {
    public boolean flag;
    public Object result;
    public int label;
    public final CallInSettingsManager owner;

    public ContinuationB(CallInSettingsManager callInSettingsManager,
                         Continuation continuation) {
        super(continuation);
        this.owner = callInSettingsManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.enableCallIn(false, this);
    }
}
