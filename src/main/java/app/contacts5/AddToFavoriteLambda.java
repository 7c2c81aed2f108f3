package app.contacts5;

import android.content.Context;

import app.contact.LambdaDispatcher;
import app.lazy.UnitValue;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import coroutinecore.Continuation;
import coroutineimpl.SuspendLambda;
import coroutineintrinsics.CoroutineSingletons;
import coroutines.CoroutineScope;
import functions.Function2;

/**
 * Adds the contact to favorites through STWContactApi, using a LambdaDispatcher built with 12 as
 * its callback.
 */
public final class AddToFavoriteLambda extends SuspendLambda implements Function2 {
  public final Context context;
  
  public final STWContact contact;
  
  public AddToFavoriteLambda(Context context, STWContact contact, Continuation continuation) {
    super(2, continuation);
    this.context = context;
    this.contact = contact;
  }
  
  @Override
  public final Continuation create(Object value, Continuation continuation) {
    return (Continuation)new AddToFavoriteLambda(this.context, this.contact, continuation);
  }
  
  @Override
  public final Object invoke(Object scope, Object continuation) {
    AddToFavoriteLambda addToFavoriteLambda = (AddToFavoriteLambda)create((CoroutineScope)scope, (Continuation)continuation);
    UnitValue unitValue = UnitValue.INSTANCE;
    addToFavoriteLambda.invokeSuspend(unitValue);
    return unitValue;
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    o0_2.A(result);
    STWContactApi api = STWContactApi.INSTANCE;
    LambdaDispatcher callback = new LambdaDispatcher(12);
    api.addToFavorite(this.context, this.contact, callback);
    // Returns right after starting the request. The outcome is reported only through the callback.
    return UnitValue.INSTANCE;
  }
}
