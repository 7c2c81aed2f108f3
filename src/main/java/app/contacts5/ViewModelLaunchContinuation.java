package app.contacts5;

import bm.d_2;
import dm.c_2;

// Continuation state for ContactListViewModel.removeDirectoryContact
public final class ViewModelLaunchContinuation extends c_2 {
    public final ContactListViewModel owner;
    public int label;
    public Object result;
    public ContactListViewModel x;

    public ViewModelLaunchContinuation(ContactListViewModel viewModel, d_2 continuation) {
        super(continuation);
        this.owner = viewModel;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks a resume so removeDirectoryContact reuses this continuation.
        this.label |= Integer.MIN_VALUE;
        // The null arguments are ignored on resume; the saved state lives in this continuation.
        return ContactListViewModel.removeDirectoryContact(null, this, null, this.owner);
    }
}
