/*
 * Coroutine step that reacts to each contact load state by adjusting the contact list's empty and
 * count labels. create stores the emitted state, invoke runs the body at once, and invokeSuspend
 * logs the state and branches on its inner status. For a status that is neither LoadedState nor
 * CallStateContract, both labels are hidden. Otherwise, only in mode 1, one of two BeaconScanner
 * actions runs depending on whether the view model's search text is empty.
 */
package app.contacts7;

import android.util.Pair;
import android.view.View;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.coroutines.Continuation;
import app.databinding.ContactListBinding3;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import loadstate.CallStateContract;
import loadstate.ContactLoadState;
import loadstate.LoadedState;
import status.LoadStatus;

public final class SwitchViewStateCollector extends SuspendLambda implements Function2<Object, Object, Object> {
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
      // The cast throws for other types; a null value passes here, is logged, and then fails when
      // state is read.
      SwitchViewStateCollector collector = (SwitchViewStateCollector) this.create((ContactLoadState) value, (Continuation) continuation);
      collector.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      ContactLoadState loadState = (ContactLoadState) this.loadState;
      STWLoggerHelper.LOGGER.i(Pair.create("PhoneContactsFragment", "initSwitchView"), "CONTACT", "loadState: " + loadState);
      LoadStatus state = loadState.state;
      CallManager callManager = this.callManager;
      // Hiding uses GONE (8); each label is checked on its own and the binding is re-read before
      // the second.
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
         // Both actions are built up front with selector 0 or 1, but at most one runs; in any mode
         // other than 1 neither runs and the labels keep their current visibility.
         BeaconScanner withSearchText = new BeaconScanner(callManager, 0);
         BeaconScanner withoutSearchText = new BeaconScanner(callManager, 1);
         if (callManager.mode == 1) {
            // Requires searchText to hold a non-null CharSequence, else NullPointerException.
            // Example: text "ab" has length 2 and runs the selector-0 action; empty text runs
            // selector 1.
            if (((CharSequence) callManager.viewModel().searchText.getValue()).length() > 0) {
               withSearchText.invoke();
            } else {
               withoutSearchText.invoke();
            }
         }
      }

      return Unit.INSTANCE;
   }
}
