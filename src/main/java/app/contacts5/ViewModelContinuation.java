/*
 * Saved state for a suspended ContactSelectViewModel.fetchContacts call. On resumption it records
 * the result, sets the top bit of label, and re-enters fetchContacts with null, null, null, false
 * and itself as continuation.
 */
package app.contacts5;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ViewModelContinuation extends ContinuationImpl {
  public int label;
  
  public ArrayList contactList;
  
  public Object result;
  
  public final ContactSelectViewModel viewModel;
  
  public ViewModelContinuation(ContactSelectViewModel viewModel, Continuation continuation) {
    super(continuation);
    this.viewModel = viewModel;
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return ContactSelectViewModel.fetchContacts(this.viewModel, null, null, null, false, (Continuation)this);
  }
}
