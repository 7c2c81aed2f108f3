/*
 * Coroutine body, built on the Kotlin runtime's SuspendLambda, that reports a finished call by
 * passing the captured STWVCall to the captured CompletionCallback's onCompletion. A launcher
 * calls invoke with a scope and a continuation; invoke copies the captured values into a fresh
 * instance through create and then runs invokeSuspend once.
 */
package app.util;

import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class CallCompletionContinuation2 extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CompletionCallback $callback;
   public final STWVCall $call;

   public CallCompletionContinuation2(CompletionCallback callback, STWVCall call, Continuation completion) {
      super(2, completion);
      this.$callback = callback;
      this.$call = call;
   }

   public final Continuation create(Object value, Continuation completion) {
      return new CallCompletionContinuation2(this.$callback, this.$call, completion);
   }

   public final Object invoke(Object scope, Object completion) {
      return ((CallCompletionContinuation2)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspendedMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failed result is rethrown here, so onCompletion runs only after a successful resume.
      ResultKt.throwOnFailure(result);
      // No suspension point follows, so the body finishes in one step and returns Unit.
      this.$callback.onCompletion(this.$call);
      return Unit.INSTANCE;
   }
}
