/*
 * Holds resume state for BaseVoIPViewModel.resolveContext: the step label, the last result, and
 * saved context and view model references. Resuming re-enters resolveContext with itself as the
 * continuation.
 */
package voip.viewmodel;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation of {@link BaseVoIPViewModel#resolveContext}.
 */
public final class ViewModelContinuation extends ContinuationImpl {
    public ViewModelContinuation(BaseVoIPViewModel owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    // view model whose resolveContext is resumed
    public final BaseVoIPViewModel owner;

    public int label;

    public Object result;

    // Context reference
    public Context context;

    public BaseVoIPViewModel viewModel;

    @Override
    public final Object invokeSuspend(Object data) {
        this.result = data;
        // Marks a resumption through the sign bit, while the lower bits still name the step.
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolveContext(null, this);
    }

}
