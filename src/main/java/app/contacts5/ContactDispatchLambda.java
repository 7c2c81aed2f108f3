/*
 * Chooses how a contact is added to favorites and starts that work in the background. The
 * coroutine body checks whether the stored contact is an STWContactDirectory. Directory contacts
 * go to AddDirectoryContactToFavorites, which also receives the view model, and others go to
 * AddToFavoriteLambda with a null parent continuation. Either task is launched as a new job, and
 * invokeSuspend returns Unit right after launching without waiting for it.
 */
package app.contacts5;

import android.content.Context;

import androidx.lifecycle.ViewModelKt;
import kotlin.Unit;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineStart;

public final class ContactDispatchLambda extends SuspendLambda implements Function2<Object, Object, Object> {
  public final STWContact contact;
  
  public final Context context;
  
  public final ContactListViewModel3 viewModel;
  
  /**
   * Parameter order differs from field order: context comes first, then continuation, contact and
   * view model.
   */
  public ContactDispatchLambda(Context context, Continuation continuation, STWContact contact, ContactListViewModel3 viewModel) {
    super(2, continuation);
    this.contact = contact;
    this.viewModel = viewModel;
    this.context = context;
  }
  
  /**
   * Copies all three captured values into a new instance bound to the given continuation; the
   * value argument is ignored.
   */
  @Override
  public final Continuation create(Object value, Continuation continuation) {
    ContactListViewModel3 contactListViewModel3 = this.viewModel;
    return (Continuation)new ContactDispatchLambda(this.context, continuation, this.contact, contactListViewModel3);
  }
  
  /**
   * Runs the body once on a fresh copy and returns Unit, which is also what invokeSuspend always
   * returns.
   */
  @Override
  public final Object invoke(Object scope, Object continuation) {
    ContactDispatchLambda contactDispatchLambda = (ContactDispatchLambda)create((CoroutineScope)scope, (Continuation)continuation);
    Unit unitValue = Unit.INSTANCE;
    contactDispatchLambda.invokeSuspend(unitValue);
    return unitValue;
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    // A failed resume value is rethrown here, before either task is launched.
    ResultKt.throwOnFailure(result);
    // Directory contacts and regular contacts are added to favorites by different tasks.
    if (this.contact instanceof STWContactDirectory) {
      Context context = this.context;
      this.viewModel.getClass();
      STWContactDirectory sTWContactDirectory = (STWContactDirectory)this.contact;
      // Both tasks launch in the view model's scope on Dispatchers.getIO(), so they end when that scope
      // is cancelled.
      BuildersKt.launch(ViewModelKt.getViewModelScope(this.viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new AddDirectoryContactToFavorites(context, sTWContactDirectory, this.viewModel));
    } else {
      Context context = this.context;
      this.viewModel.getClass();
      STWContact sTWContact = this.contact;
      BuildersKt.launch(ViewModelKt.getViewModelScope(this.viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new AddToFavoriteLambda(context, sTWContact, null));
    } 
    return Unit.INSTANCE;
  }
}
