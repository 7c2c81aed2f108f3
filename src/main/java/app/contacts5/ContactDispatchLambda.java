package app.contacts5;

import android.content.Context;

import androidx.lifecycle.v0_2;
import app.lazy.UnitValue;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory;
import coroutinecore.Continuation;
import coroutineimpl.SuspendLambda;
import coroutineintrinsics.CoroutineSingletons;
import coroutines.CoroutineLauncher;
import coroutines.CoroutineScope;
import coroutines.Dispatchers;
import functions.Function2;
import viewmodel.ViewModelInitializer;

/**
 * Routes an add-to-favorites request to the task matching the contact's type.
 */
public final class ContactDispatchLambda extends SuspendLambda implements Function2 {
  public final STWContact contact;
  
  public final Context context;
  
  public final ContactListViewModel3 viewModel;
  
  public ContactDispatchLambda(Context context, Continuation continuation, STWContact contact, ContactListViewModel3 viewModel) {
    super(2, continuation);
    this.contact = contact;
    this.viewModel = viewModel;
    this.context = context;
  }
  
  @Override
  public final Continuation create(Object value, Continuation continuation) {
    ContactListViewModel3 contactListViewModel3 = this.viewModel;
    return (Continuation)new ContactDispatchLambda(this.context, continuation, this.contact, contactListViewModel3);
  }
  
  @Override
  public final Object invoke(Object scope, Object continuation) {
    ContactDispatchLambda contactDispatchLambda = (ContactDispatchLambda)create((CoroutineScope)scope, (Continuation)continuation);
    UnitValue unitValue = UnitValue.INSTANCE;
    contactDispatchLambda.invokeSuspend(unitValue);
    return unitValue;
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    o0_2.A(result);
    // Directory contacts and regular contacts are added to favorites by different tasks.
    if (this.contact instanceof STWContactDirectory) {
      Context context = this.context;
      ViewModelInitializer initializer = ContactListViewModel3.INITIALIZER;
      this.viewModel.getClass();
      STWContactDirectory sTWContactDirectory = (STWContactDirectory)this.contact;
      // Both tasks launch in the view model's scope on Dispatchers.IO, so they end when that scope
      // is cancelled.
      CoroutineLauncher.launch(v0_2.n(this.viewModel), Dispatchers.IO, null, new AddDirectoryContactToFavorites(context, null, sTWContactDirectory, this.viewModel), 2);
    } else {
      Context context = this.context;
      ViewModelInitializer initializer = ContactListViewModel3.INITIALIZER;
      this.viewModel.getClass();
      STWContact sTWContact = this.contact;
      CoroutineLauncher.launch(v0_2.n(this.viewModel), Dispatchers.IO, null, new AddToFavoriteLambda(context, sTWContact, null), 2);
    } 
    return UnitValue.INSTANCE;
  }
}
