/*
 * Coroutine step that receives a boolean and shows or hides the contact list's loading bar. create
 * unboxes the value into a new instance, invoke runs that instance's body at once, and
 * invokeSuspend applies the visibility only when both the binding and the loading bar exist.
 */
package app.contacts7;

import android.view.View;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import app.databinding.ContactListBinding3;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class ContactsVisibilityCollector extends SuspendLambda implements Function2<Object, Object, Object> {
   public boolean visible;
   public final CallManager callManager;

   public ContactsVisibilityCollector(CallManager callManager, Continuation continuation) {
      super(2, continuation);
      this.callManager = callManager;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      ContactsVisibilityCollector collector = new ContactsVisibilityCollector(callManager, continuation);
      collector.visible = ((Boolean) value).booleanValue();
      return collector;
   }

   @Override
   public final Object invoke(Object value, Object continuation) {
      ((Boolean) value).booleanValue();
      // The unboxing just above throws NullPointerException on a null value before any instance is
      // created.
      ContactsVisibilityCollector collector = (ContactsVisibilityCollector) this.create((Boolean) value, (Continuation) continuation);
      collector.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      boolean visible = this.visible;
      ContactListBinding3 binding = callManager.binding;
      if (binding != null) {
         View loadingBar = binding.loadingBar;
         if (loadingBar != null) {
            // true gives VISIBLE (0) and false gives GONE (8), so a hidden bar takes no layout
            // space.
            loadingBar.setVisibility(visible ? 0 : 8);
         }
      }

      return Unit.INSTANCE;
   }
}
