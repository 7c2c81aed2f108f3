/*
 * Coroutine step that receives a company label, logs it and writes it as the left tab text of the
 * contact list's switch view. create builds a fresh instance for each emitted value and stores the
 * value in companyLabel. invoke runs that instance's body at once, and invokeSuspend does the work
 * against callManager's binding.
 */
package app.contacts7;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.coroutines.Continuation;
import app.databinding.ContactListBinding3;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import text.StringHelper;

public final class CompanyLabelCollector extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Held as Object and cast to String in invokeSuspend, so create accepts any value but only a
    * String (or null) gets through.
    */
   public Object companyLabel;
   public final CallManager callManager;

   public CompanyLabelCollector(CallManager callManager, Continuation continuation) {
      super(2, continuation);
      this.callManager = callManager;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      CompanyLabelCollector collector = new CompanyLabelCollector(callManager, continuation);
      collector.companyLabel = value;
      return collector;
   }

   @Override
   public final Object invoke(Object value, Object continuation) {
      // The String cast throws ClassCastException for any other value type; a null value passes
      // the cast and is logged as "null".
      CompanyLabelCollector collector = (CompanyLabelCollector) this.create((String) value, (Continuation) continuation);
      collector.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      String companyLabel = (String) this.companyLabel;
      STWLoggerHelper.LOGGER.i(Pair.create("PhoneContactsFragment", "initObservers"), "CONTACT", StringHelper.concat(" companyLabel: ", companyLabel, " "));
      ContactListBinding3 binding = callManager.binding;
      // If the binding or its switch view is null, the label is still logged but never applied to
      // the tab.
      if (binding != null) {
         SwitchViewKt switchView = binding.switchView;
         if (switchView != null) {
            switchView.setLeftTabString(companyLabel);
         }
      }

      return Unit.INSTANCE;
   }
}
