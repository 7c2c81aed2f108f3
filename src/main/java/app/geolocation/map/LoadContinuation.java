/*
 * Resumes a suspended ChooseLocationFragment.getDetailFromMapLocation call: it stores the
 * delivered result, flags label and re-enters that method with this object as continuation.
 */
package app.geolocation.map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public int label;
    /**
     * saved is never assigned or read in this class.
     */
    public Object saved;
    public Object result;
    public final /* synthetic */ ChooseLocationFragment screen;

    public LoadContinuation(ChooseLocationFragment chooseLocationFragment, Continuation continuation) {
        super(continuation);
        this.screen = chooseLocationFragment;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resume; the low bits keep the state number.
        this.label |= Integer.MIN_VALUE;
        return this.screen.getDetailFromMapLocation(null, this);
    }
}
