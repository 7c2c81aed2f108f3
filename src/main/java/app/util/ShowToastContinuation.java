/*
 * Coroutine body that shows a short toast built from the captured Context and a fixed string
 * resource id. invoke binds a fresh instance to the given continuation through create and runs
 * invokeSuspend once. Before the toast appears, throwOnFailure rethrows any failed resume result.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class ShowToastContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Context $context;

   public ShowToastContinuation(Context context, Continuation completion) {
      super(2, completion);
      this.$context = context;
   }

   public final Continuation create(Object value, Continuation completion) {
      return new ShowToastContinuation(this.$context, completion);
   }

   public final Object invoke(Object scope, Object completion) {
      return ((ShowToastContinuation)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspendedMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      // Duration 0 is Toast.LENGTH_SHORT. Toast needs a thread with a Looper, so the coroutine has
      // to run on such a thread, for example the main thread.
      Toast.makeText(this.$context, 2132017886, 0).show();
      return Unit.INSTANCE;
   }
}
