package app.contacts7;

import android.util.Pair;

import com.google.crypto.tink.shaded.protobuf.ProtobufUtil;
import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import coroutines.Continuation;
import app.databinding.ContactListBinding3;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import lambdas.SuspendLambda;
import app.lazy.UnitValue;
import text.StringHelper;

/**
 * Collects the company label, logs it and sets it as the left tab text of the switch view.
 */
public final class CompanyLabelCollector extends SuspendLambda implements Function2 {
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
      // The value must be a String; any other type fails the cast here.
      CompanyLabelCollector collector = (CompanyLabelCollector) this.create((String) value, (Continuation) continuation);
      collector.invokeSuspend(UnitValue.INSTANCE);
      return UnitValue.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ProtobufUtil.throwOnFailure(result);
      String companyLabel = (String) this.companyLabel;
      // The label is logged before the view is touched, so it is recorded even when the binding is
      // gone.
      STWLoggerHelper.LOGGER.i(Pair.create("PhoneContactsFragment", "initObservers"), "CONTACT", StringHelper.concat(" companyLabel: ", companyLabel, " "));
      ContactListBinding3 binding = callManager.binding;
      // The binding and switch view are read again on each emission and skipped when null.
      if (binding != null) {
         SwitchViewKt switchView = binding.switchView;
         if (switchView != null) {
            switchView.setLeftTabString(companyLabel);
         }
      }

      return UnitValue.INSTANCE;
   }
}
