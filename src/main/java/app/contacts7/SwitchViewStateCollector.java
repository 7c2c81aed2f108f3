package app.contacts7;

import android.util.Pair;
import android.view.View;

import com.google.crypto.tink.shaded.protobuf.ProtobufUtil;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import coroutines.Continuation;
import app.databinding.ContactListBinding3;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import lambdas.SuspendLambda;
import app.lazy.UnitValue;
import loadstate.CallStateContract;
import loadstate.ContactLoadState;
import loadstate.LoadedState;
import status.LoadStatus;

/**
 * Collects the contact load state and updates the empty and count texts or the search result
 * views.
 */
public final class SwitchViewStateCollector extends SuspendLambda implements Function2 {
   public Object loadState;
   public final CallManager callManager;

   public SwitchViewStateCollector(CallManager callManager, Continuation continuation) {
      super(2, continuation);
      this.callManager = callManager;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      SwitchViewStateCollector collector = new SwitchViewStateCollector(callManager, continuation);
      collector.loadState = value;
      return collector;
   }

   @Override
   public final Object invoke(Object value, Object continuation) {
      SwitchViewStateCollector collector = (SwitchViewStateCollector) this.create((ContactLoadState) value, (Continuation) continuation);
      collector.invokeSuspend(UnitValue.INSTANCE);
      return UnitValue.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ProtobufUtil.throwOnFailure(result);
      ContactLoadState loadState = (ContactLoadState) this.loadState;
      STWLoggerHelper.LOGGER.i(Pair.create("PhoneContactsFragment", "initSwitchView"), "CONTACT", "loadState: " + loadState);
      LoadStatus state = loadState.state;
      CallManager callManager = this.callManager;
      // For states that are neither loaded nor a call state, both texts are hidden with 8
      // (View.GONE).
      if (!(state instanceof LoadedState) && !(state instanceof CallStateContract)) {
         ContactListBinding3 binding = callManager.binding;
         if (binding != null) {
            View emptyText = binding.emptyText;
            if (emptyText != null) {
               emptyText.setVisibility(8);
            }
         }

         binding = callManager.binding;
         if (binding != null) {
            View countText = binding.countText;
            if (countText != null) {
               countText.setVisibility(8);
            }
         }
      } else {
         // Both handlers are built up front; at most one of them runs.
         BeaconScanner withSearchText = new BeaconScanner(callManager, 0);
         BeaconScanner withoutSearchText = new BeaconScanner(callManager, 1);
         // Only mode 1 is handled; in other modes a loaded state changes nothing here.
         if (callManager.mode == 1) {
            // The search text value is assumed non-null; a null value would throw here.
            if (((CharSequence) callManager.viewModel().searchText.getValue()).length() > 0) {
               withSearchText.invoke();
            } else {
               withoutSearchText.invoke();
            }
         }
      }

      return UnitValue.INSTANCE;
   }
}
