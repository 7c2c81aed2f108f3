/*
 * Coroutine body that turns a library Error into a CallError and hands it to the captured
 * CompletionCallback's onError. It uses the same create and invoke pair as the completion body:
 * invoke makes a fresh instance bound to the given continuation through create, then runs
 * invokeSuspend with Unit.
 */
package app.util;

import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api_ktx.Error;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class CallErrorContinuation2 extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CompletionCallback $callback;
   public final Error $error;

   public CallErrorContinuation2(CompletionCallback callback, Error error, Continuation completion) {
      super(2, completion);
      this.$callback = callback;
      this.$error = error;
   }

   public final Continuation create(Object value, Continuation completion) {
      return new CallErrorContinuation2(this.$callback, this.$error, completion);
   }

   public final Object invoke(Object scope, Object completion) {
      return ((CallErrorContinuation2)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspendedMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      // Only the code and the message are copied across, and a new CallError is built on each run,
      // after throwOnFailure has rethrown any failed resume result.
      CallError callError = new CallError(this.$error.getCode(), this.$error.getMessage());
      this.$callback.onError(callError);
      return Unit.INSTANCE;
   }
}
