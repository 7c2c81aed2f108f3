/*
 * Adds one contact to favorites as a coroutine body: invoke builds a fresh copy through create and
 * runs invokeSuspend, which hands the stored context and contact to STWContactApi.addToFavorite
 * together with a LambdaDispatcher callback. ContactDispatchLambda launches it on the IO
 * dispatcher for contacts that are not directory contacts.
 */
package app.contacts5;

import android.content.Context;

import app.contact.LambdaDispatcher;
import kotlin.Unit;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;

public final class AddToFavoriteLambda extends SuspendLambda implements Function2<Object, Object, Object> {
  public final Context context;
  
  public final STWContact contact;
  
  public AddToFavoriteLambda(Context context, STWContact contact, Continuation continuation) {
    super(2, continuation);
    this.context = context;
    this.contact = contact;
  }
  
  /**
   * The value argument is ignored; each copy carries over only context and contact, bound to the
   * new continuation.
   */
  @Override
  public final Continuation create(Object value, Continuation continuation) {
    return (Continuation)new AddToFavoriteLambda(this.context, this.contact, continuation);
  }
  
  /**
   * invokeSuspend always returns Unit here, so invoke returns Unit directly instead of its result.
   */
  @Override
  public final Object invoke(Object scope, Object continuation) {
    AddToFavoriteLambda addToFavoriteLambda = (AddToFavoriteLambda)create((CoroutineScope)scope, (Continuation)continuation);
    Unit unitValue = Unit.INSTANCE;
    addToFavoriteLambda.invokeSuspend(unitValue);
    return unitValue;
  }
  
  /**
   * throwOnFailure rethrows when the resume value is a failed Result, so the API call runs only on
   * a successful start.
   */
  @Override
  public final Object invokeSuspend(Object result) {
    Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    ResultKt.throwOnFailure(result);
    STWContactApi api = STWContactApi.INSTANCE;
    LambdaDispatcher callback = new LambdaDispatcher(12);
    api.addToFavorite(this.context, this.contact, (kotlin.jvm.functions.Function1) callback);
    return Unit.INSTANCE;
  }
}
