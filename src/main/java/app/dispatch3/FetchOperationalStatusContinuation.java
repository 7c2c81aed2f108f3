/*
 * Holds resume state for OperationalStatusViewModel.fetchOperationalStatus: the owning view model,
 * the last result and the label.
 */
package app.dispatch3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchOperationalStatusContinuation extends ContinuationImpl {

    public final OperationalStatusViewModel owner;
    public int label;
    public Object result;

    public FetchOperationalStatusContinuation(OperationalStatusViewModel statusViewModel, Continuation continuation) {
        super(continuation);
        this.owner = statusViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing in Integer.MIN_VALUE sets the sign bit and keeps the lower bits of label. The
        // function is then re-entered with this continuation and a null second argument.
        this.label |= Integer.MIN_VALUE;
        Object fetchOperationalStatus = OperationalStatusViewModel.fetchOperationalStatus(this.owner, null, this);
        return fetchOperationalStatus;
    }
}
