/*
 * Coroutine body that hands one single contact to an optional callback. The callback comes in as a
 * ResultHandler and is stored as a Function1; create casts it back to build each copy.
 */
package app.contacts5;

import kotlin.Unit;
import app.loader.ResultHandler;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SingleContactLambda extends SuspendLambda implements Function2<Object, Object, Object> {
  public final Function1 callback;
  
  public final STWSingleContact contact;
  
  /**
   * resultHandler may be null; invokeSuspend then skips the call and still returns Unit.
   */
  public SingleContactLambda(ResultHandler resultHandler, STWSingleContact contact, Continuation continuation) {
    super(2, continuation);
    this.callback = resultHandler;
    this.contact = contact;
  }
  
  @Override
  public final Continuation create(Object value, Continuation continuation) {
    STWSingleContact sTWSingleContact = this.contact;
    return (Continuation)new SingleContactLambda((ResultHandler)this.callback, sTWSingleContact, continuation);
  }
  
  @Override
  public final Object invoke(Object scope, Object continuation) {
    SingleContactLambda singleContactLambda = (SingleContactLambda)create((CoroutineScope)scope, (Continuation)continuation);
    Unit unitValue = Unit.INSTANCE;
    singleContactLambda.invokeSuspend(unitValue);
    return unitValue;
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    // A failed resume value is rethrown before the callback runs.
    ResultKt.throwOnFailure(result);
    Function1 callback = this.callback;
    if (callback != null)
      callback.invoke(this.contact); 
    return Unit.INSTANCE;
  }
}
