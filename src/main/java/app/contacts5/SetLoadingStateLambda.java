/*
 * Coroutine body that copies a boolean into the view model's voipCallAllowed flow. Unlike the
 * scope-taking lambdas here, its first argument is the boolean itself. create stores that boolean
 * in loading, and invokeSuspend writes it with a compare-and-set retry.
 */
package app.contacts5;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;

public final class SetLoadingStateLambda extends SuspendLambda implements Function2<Object, Object, Object> {
  /**
   * Set only by create; a directly constructed instance keeps false.
   */
  public boolean loading;
  
  public final ContactListViewModel3 viewModel;
  
  public SetLoadingStateLambda(ContactListViewModel3 viewModel, Continuation continuation) {
    super(2, continuation);
    this.viewModel = viewModel;
  }
  
  @Override
  public final Continuation create(Object value, Continuation continuation) {
    SetLoadingStateLambda setLoadingStateLambda = new SetLoadingStateLambda(this.viewModel, continuation);
    setLoadingStateLambda.loading = ((Boolean)value).booleanValue();
    return setLoadingStateLambda;
  }
  
  /**
   * The value must be a Boolean, or the cast throws ClassCastException before any state changes.
   */
  @Override
  public final Object invoke(Object value, Object continuation) {
    Boolean flag = (Boolean)value;
    flag.booleanValue();
    SetLoadingStateLambda setLoadingStateLambda = (SetLoadingStateLambda)create(flag, (Continuation)continuation);
    Unit unitValue = Unit.INSTANCE;
    setLoadingStateLambda.invokeSuspend(unitValue);
    return unitValue;
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    ResultKt.throwOnFailure(result);
    boolean bool = this.loading;
    MutableStateFlow stateFlow = this.viewModel.voipCallAllowed;
    Object previous;
    // For example, invoke(true, cont) leaves voipCallAllowed as TRUE whatever it held before.
    do {
      previous = stateFlow.getValue();
      ((Boolean)previous).booleanValue();
    } while (!stateFlow.compareAndSet(previous, Boolean.valueOf(bool)));
    return Unit.INSTANCE;
  }
}
