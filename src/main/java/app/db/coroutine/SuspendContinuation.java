/*
 * When resumed, invokeSuspend stores the incoming value in result, flags label and calls
 * ConferenceInteractor.runSuspended again with this object as its continuation. That call
 * therefore carries only the saved label and result, since its first two arguments are passed as
 * null.
 */
package app.db.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ConferenceInteractor interactor;

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // the sign bit tells the state machine that this call is being resumed
        this.label |= Integer.MIN_VALUE;
        return this.interactor.runSuspended(null, null, this);
    }

    public SuspendContinuation(ConferenceInteractor conferenceInteractor, Continuation continuation) {
        super(continuation);
        this.interactor = conferenceInteractor;
    }
}
