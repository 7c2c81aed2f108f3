/*
 * Coroutine body that hands a stored contact list to a callback. SingleMembersCollector runs it
 * through withContext on the main dispatcher, so the callback receives the filtered list, or null,
 * on that dispatcher.
 */
package app.contacts5;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

public final class ContactListSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
  public final Function1 callback;
  
  public final List contacts;
  
  /**
   * The list is stored as given, not copied; create casts it back to ArrayList to build the next
   * instance.
   */
  public ContactListSuspendLambda(Function1 callback, ArrayList contacts, Continuation continuation) {
    super(2, continuation);
    this.callback = callback;
    this.contacts = contacts;
  }
  
  @Override
  public final Continuation create(Object value, Continuation continuation) {
    ArrayList contacts = (ArrayList)this.contacts;
    return (Continuation)new ContactListSuspendLambda(this.callback, contacts, continuation);
  }
  
  @Override
  public final Object invoke(Object scope, Object continuation) {
    ContactListSuspendLambda contactListSuspendLambda = (ContactListSuspendLambda)create((CoroutineScope)scope, (Continuation)continuation);
    Unit unitValue = Unit.INSTANCE;
    contactListSuspendLambda.invokeSuspend(unitValue);
    return unitValue;
  }
  
  /**
   * The callback is invoked with the list even when it is null, after any failed resume value has
   * been rethrown.
   */
  @Override
  public final Object invokeSuspend(Object result) {
    Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    ResultKt.throwOnFailure(result);
    this.callback.invoke(this.contacts);
    return Unit.INSTANCE;
  }
}
