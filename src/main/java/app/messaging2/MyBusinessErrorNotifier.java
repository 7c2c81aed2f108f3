/*
 * Reports a fixed error to a one-argument callback from inside a coroutine. The kind field, 0 to
 * 29, picks which error object is built: kinds 0 and 1 build a MessagingError, and the rest build
 * a MyBusinessError with a numeric code, a message and two null trailing values. create and invoke
 * copy callback and kind into a fresh instance bound to the caller's continuation, and
 * invokeSuspend builds and delivers the error in one pass without suspending. Many kinds send
 * identical errors, so each copy has to be edited on its own.
 */
package app.messaging2;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class MyBusinessErrorNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
   // selects which error is reported to the callback
   public final int kind;
   /**
    * Receives the built error object. Kinds 2 and up allow null and then finish with null, while
    * kinds 0 and 1 call it unguarded and need it non-null.
    */
   public final Function1 callback;

   /**
    * Takes kind last, after the continuation, unlike CacheCoroutine's key, kind, completion order.
    * Because the types differ, swapping them would not compile.
    */
   public MyBusinessErrorNotifier(Function1 callback, Continuation completion, int kind) {
      // Arity 2 matches the scope and continuation taken by invoke.
      super(2, completion);
      this.kind = kind;
      this.callback = callback;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      int kind = this.kind;
      // Each case rebuilds the same kind, so the switch only changes out-of-range kinds: a kind of
      // 40 becomes 29 and reports values is null.
      switch(kind) {
      case 0:
         return new MyBusinessErrorNotifier(this.callback, completion, 0);
      case 1:
         return new MyBusinessErrorNotifier(this.callback, completion, 1);
      case 2:
         return new MyBusinessErrorNotifier(this.callback, completion, 2);
      case 3:
         return new MyBusinessErrorNotifier(this.callback, completion, 3);
      case 4:
         return new MyBusinessErrorNotifier(this.callback, completion, 4);
      case 5:
         return new MyBusinessErrorNotifier(this.callback, completion, 5);
      case 6:
         return new MyBusinessErrorNotifier(this.callback, completion, 6);
      case 7:
         return new MyBusinessErrorNotifier(this.callback, completion, 7);
      case 8:
         return new MyBusinessErrorNotifier(this.callback, completion, 8);
      case 9:
         return new MyBusinessErrorNotifier(this.callback, completion, 9);
      case 10:
         return new MyBusinessErrorNotifier(this.callback, completion, 10);
      case 11:
         return new MyBusinessErrorNotifier(this.callback, completion, 11);
      case 12:
         return new MyBusinessErrorNotifier(this.callback, completion, 12);
      case 13:
         return new MyBusinessErrorNotifier(this.callback, completion, 13);
      case 14:
         return new MyBusinessErrorNotifier(this.callback, completion, 14);
      case 15:
         return new MyBusinessErrorNotifier(this.callback, completion, 15);
      case 16:
         return new MyBusinessErrorNotifier(this.callback, completion, 16);
      case 17:
         return new MyBusinessErrorNotifier(this.callback, completion, 17);
      case 18:
         return new MyBusinessErrorNotifier(this.callback, completion, 18);
      case 19:
         return new MyBusinessErrorNotifier(this.callback, completion, 19);
      case 20:
         return new MyBusinessErrorNotifier(this.callback, completion, 20);
      case 21:
         return new MyBusinessErrorNotifier(this.callback, completion, 21);
      case 22:
         return new MyBusinessErrorNotifier(this.callback, completion, 22);
      case 23:
         return new MyBusinessErrorNotifier(this.callback, completion, 23);
      case 24:
         return new MyBusinessErrorNotifier(this.callback, completion, 24);
      case 25:
         return new MyBusinessErrorNotifier(this.callback, completion, 25);
      case 26:
         return new MyBusinessErrorNotifier(this.callback, completion, 26);
      case 27:
         return new MyBusinessErrorNotifier(this.callback, completion, 27);
      case 28:
         return new MyBusinessErrorNotifier(this.callback, completion, 28);
      default:
         return new MyBusinessErrorNotifier(this.callback, completion, 29);
      }
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      int kind = this.kind;
      CoroutineScope coroutineScope = (CoroutineScope)scope;
      Continuation continuation = (Continuation)completion;
      // A new instance runs at once and its invokeSuspend value is returned unchanged. For kinds 0
      // and 1 that is whatever the callback returned; for the rest it is Unit when a callback
      // exists and null when it does not.
      switch(kind) {
      case 0:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 0)).invokeSuspend(Unit.INSTANCE);
      case 1:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 1)).invokeSuspend(Unit.INSTANCE);
      case 2:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 2)).invokeSuspend(Unit.INSTANCE);
      case 3:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 3)).invokeSuspend(Unit.INSTANCE);
      case 4:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 4)).invokeSuspend(Unit.INSTANCE);
      case 5:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 5)).invokeSuspend(Unit.INSTANCE);
      case 6:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 6)).invokeSuspend(Unit.INSTANCE);
      case 7:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 7)).invokeSuspend(Unit.INSTANCE);
      case 8:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 8)).invokeSuspend(Unit.INSTANCE);
      case 9:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 9)).invokeSuspend(Unit.INSTANCE);
      case 10:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 10)).invokeSuspend(Unit.INSTANCE);
      case 11:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 11)).invokeSuspend(Unit.INSTANCE);
      case 12:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 12)).invokeSuspend(Unit.INSTANCE);
      case 13:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 13)).invokeSuspend(Unit.INSTANCE);
      case 14:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 14)).invokeSuspend(Unit.INSTANCE);
      case 15:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 15)).invokeSuspend(Unit.INSTANCE);
      case 16:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 16)).invokeSuspend(Unit.INSTANCE);
      case 17:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 17)).invokeSuspend(Unit.INSTANCE);
      case 18:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 18)).invokeSuspend(Unit.INSTANCE);
      case 19:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 19)).invokeSuspend(Unit.INSTANCE);
      case 20:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 20)).invokeSuspend(Unit.INSTANCE);
      case 21:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 21)).invokeSuspend(Unit.INSTANCE);
      case 22:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 22)).invokeSuspend(Unit.INSTANCE);
      case 23:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 23)).invokeSuspend(Unit.INSTANCE);
      case 24:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 24)).invokeSuspend(Unit.INSTANCE);
      case 25:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 25)).invokeSuspend(Unit.INSTANCE);
      case 26:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 26)).invokeSuspend(Unit.INSTANCE);
      case 27:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 27)).invokeSuspend(Unit.INSTANCE);
      case 28:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 28)).invokeSuspend(Unit.INSTANCE);
      default:
         return (new MyBusinessErrorNotifier(this.callback, continuation, 29)).invokeSuspend(Unit.INSTANCE);
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Shared return value for every branch that finds a non-null callback.
      Unit unit = Unit.INSTANCE;
      Function1 callback = this.callback;
      int kind = this.kind;
      // Callback and kind are read once into locals, and the error object is built only inside the
      // chosen branch, so for kinds 2 and up with a null callback no error object is created at
      // all.
      switch (kind) {
         // Kind 0 reports a MessagingError with code 27 and a null third value. The coroutine
         // result is the callback's own return value, not Unit.
         case 0: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            // throwOnFailure rethrows the exception of a failed Result, so a coroutine started
            // with a failure never reaches the callback. Every branch makes this check first.
            ResultKt.throwOnFailure(result);
            return callback.invoke(new MessagingError(27, "MSG_SIZE_EXCEEDED", null));
         }
         // Kind 1 follows kind 0 but with code 36. A null callback throws NullPointerException at
         // the invoke call here, as in kind 0.
         case 1: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            return callback.invoke(new MessagingError(36, "UPLOADING_ATTACHMENT_FAILED", null));
         }
         // Kind 2 builds a MyBusinessError with code 1. Kinds 11, 13, 19 and 20 build the same
         // error.
         case 2: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            // With a callback present the branch returns Unit. For example, kind 2 with a null
            // callback skips this block and the coroutine completes with null.
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "Process not found!", null, null));
               return unit;
            }
            // This null result is the only sign, visible to a caller of invoke, that no callback
            // received the error.
            return null;
         }
         // Kind 3 shares code 1 and its message with kinds 5, 14 and 22.
         case 3: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "processUUID is empty", null, null));
               return unit;
            }
            return null;
         }
         // Kind 4 uses code 5, as do kinds 7, 9, 15, 16, 23 and 25 to 29. Only kind 24 uses code
         // 3.
         case 4: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(5, "Cannot save process while user is not the owner", null, null));
               return unit;
            }
            return null;
         }
         // Kind 5 duplicates kind 3 exactly, including the null result for a missing callback.
         case 5: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "processUUID is empty", null, null));
               return unit;
            }
            return null;
         }
         // Kind 6 uses code 1 with a message that kinds 10 and 17 repeat.
         case 6: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "Process name is empty!", null, null));
               return unit;
            }
            return null;
         }
         // Kind 25 repeats kind 7 word for word, and both pass code 5.
         case 7: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(5, "Cannot complete process while user is not the owner", null, null));
               return unit;
            }
            return null;
         }
         // Kind 8 shares its code 1 error with kinds 12 and 18.
         case 8: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "values is empty!", null, null));
               return unit;
            }
            return null;
         }
         // Kind 9 reports code 5 and is repeated by kinds 16 and 23.
         case 9: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(5, "Process synchronization in progress", null, null));
               return unit;
            }
            return null;
         }
         // Kind 10 is identical to kind 6, so editing one message leaves the other unchanged.
         case 10: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "Process name is empty!", null, null));
               return unit;
            }
            return null;
         }
         // Kind 11 repeats the kind 2 error.
         case 11: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "Process not found!", null, null));
               return unit;
            }
            return null;
         }
         // Kind 12 repeats the kind 8 error.
         case 12: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "values is empty!", null, null));
               return unit;
            }
            return null;
         }
         // Kind 13 repeats the kind 2 error once more.
         case 13: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "Process not found!", null, null));
               return unit;
            }
            return null;
         }
         // Kind 14 repeats the kind 3 error.
         case 14: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "processUUID is empty", null, null));
               return unit;
            }
            return null;
         }
         // Kind 15 carries a code 5 message that appears in no other case.
         case 15: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(5, "Cannot submit process while user is not the owner", null, null));
               return unit;
            }
            return null;
         }
         // Kind 16 repeats kind 9.
         case 16: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(5, "Process synchronization in progress", null, null));
               return unit;
            }
            return null;
         }
         // Kind 17 repeats kind 6.
         case 17: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "Process name is empty!", null, null));
               return unit;
            }
            return null;
         }
         // Kind 18 repeats kind 8.
         case 18: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "values is empty!", null, null));
               return unit;
            }
            return null;
         }
         // Kinds 19 and 20 both repeat the kind 2 error, one after the other.
         case 19: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "Process not found!", null, null));
               return unit;
            }
            return null;
         }
         case 20: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "Process not found!", null, null));
               return unit;
            }
            return null;
         }
         // Kind 21 is the only case with this message, and it uses code 1.
         case 21: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "widgetUUID is empty !", null, null));
               return unit;
            }
            return null;
         }
         // Kind 22 repeats the kind 3 error.
         case 22: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(1, "processUUID is empty", null, null));
               return unit;
            }
            return null;
         }
         // Kind 23 repeats kind 9.
         case 23: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(5, "Process synchronization in progress", null, null));
               return unit;
            }
            return null;
         }
         // Kind 24 is the only branch that passes code 3.
         case 24: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(3, "Sending request timeout", null, null));
               return unit;
            }
            return null;
         }
         // Kind 25 repeats kind 7.
         case 25: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(5, "Cannot complete process while user is not the owner", null, null));
               return unit;
            }
            return null;
         }
         // Kinds 26, 27 and 28 each carry a code 5 message used nowhere else.
         case 26: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(5, "Cannot cancel process not started yet", null, null));
               return unit;
            }
            return null;
         }
         case 27: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(5, "The ProcessStack is no longer alive", null, null));
               return unit;
            }
            return null;
         }
         case 28: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(5, "Process form is invalid", null, null));
               return unit;
            }
            return null;
         }
         // Kind 29 lands here with code 5, as does any other value outside 0 to 28 given directly
         // to the constructor.
         default: {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            if (callback != null) {
               callback.invoke(new MyBusinessError(5, "values is null", null, null));
               return unit;
            }
            return null;
         }
      }
   }
}
