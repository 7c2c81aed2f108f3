/*
 * Holds the state for resuming ContactListViewModel.removeDirectoryContact. invokeSuspend stores
 * the resume value in result, sets the sign bit of label, and calls the static method again with
 * owner and this continuation, passing null for the other two arguments.
 */
package app.contacts5;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for ContactListViewModel.removeDirectoryContact
public final class ViewModelLaunchContinuation extends ContinuationImpl {
    public final ContactListViewModel owner;
    public int label;
    public Object result;
    public ContactListViewModel x;

    public ViewModelLaunchContinuation(ContactListViewModel viewModel, Continuation continuation) {
        super(continuation);
        this.owner = viewModel;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ContactListViewModel.removeDirectoryContact(null, this, null, this.owner);
    }
}
