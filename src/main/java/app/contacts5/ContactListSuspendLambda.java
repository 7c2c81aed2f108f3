package app.contacts5;

import app.lazy.UnitValue;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import coroutinecore.Continuation;
import coroutineimpl.SuspendLambda;
import coroutineintrinsics.CoroutineSingletons;
import coroutines.CoroutineScope;
import functions.Function1;
import functions.Function2;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the contact list to the callback when it runs. It is used to deliver results on the main
 * dispatcher.
 */
public final class ContactListSuspendLambda extends SuspendLambda implements Function2 {
  public final Function1 callback;
  
  public final List contacts;
  
  /**
   * The list may be null, and null is passed to the callback unchanged.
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
    // The body never suspends, so invoke runs it straight through and returns Unit.
    ContactListSuspendLambda contactListSuspendLambda = (ContactListSuspendLambda)create((CoroutineScope)scope, (Continuation)continuation);
    UnitValue unitValue = UnitValue.INSTANCE;
    contactListSuspendLambda.invokeSuspend(unitValue);
    return unitValue;
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    o0_2.A(result);
    this.callback.invoke(this.contacts);
    return UnitValue.INSTANCE;
  }
}
