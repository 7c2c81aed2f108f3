/*
 * Wraps a two-argument callback as a suspend lambda that, when run, calls the callback once with
 * the two stored ints boxed as Integer objects and then completes with Unit.
 */
package app.messaging2;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CallbackInvoker extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * May be null, in which case running the coroutine only completes.
    */
   public final Function2 callback;
   public final int first;
   public final int second;

   public CallbackInvoker(Function2 callback, int first, int second, Continuation completion) {
      super(2, completion);
      this.callback = callback;
      this.first = first;
      this.second = second;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new CallbackInvoker(this.callback, this.first, this.second, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // create gives a fresh invoker with the same callback and ints, bound to the given
      // continuation. Its invokeSuspend value is ignored and Unit is returned.
      CallbackInvoker invoker = (CallbackInvoker)this.create((CoroutineScope)scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      invoker.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failed start Result is rethrown before the callback is reached.
      ResultKt.throwOnFailure(result);
      Function2 callback = this.callback;
      if (callback != null) {
         callback.invoke(new Integer(this.first), new Integer(this.second));
      }

      return Unit.INSTANCE;
   }
}
