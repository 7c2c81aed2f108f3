/*
 * Coroutine step that takes three permission flags and decides whether the contact list's switch
 * view is shown. invoke builds a fresh instance per call, copies the booleans in argument order
 * (cellular, call-out, directory) and runs invokeSuspend at once, which logs the flags and then
 * updates the switch view. The view is shown only when the directory is activated and call-out or
 * cellular calling is allowed; otherwise it is hidden. Both branches first select tab 0.
 */
package app.contacts7;

import android.util.Pair;
import android.view.View;

import androidx.fragment.app.WebChromeClient2;

import kotlin.ResultKt;
import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.coroutines.Continuation;
import app.databinding.ContactListBinding3;
import kotlin.jvm.functions.Function4;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import text.StringFormatter;

public final class DirectoryVisibilityCollector extends SuspendLambda implements Function4<Object, Object, Object, Object, Object> {
   public boolean isDirectoryActivated;
   public boolean isCellularCallAllowed;
   public boolean isCallOutAllowed;
   public final CallManager callManager;

   public DirectoryVisibilityCollector(CallManager callManager, Continuation continuation) {
      super(4, continuation);
      this.callManager = callManager;
   }

   @Override
   public final Object invoke(Object cellularCallAllowed, Object callOutAllowed, Object directoryActivated, Object continuation) {
      // No create override exists; each call gets its own instance and this one keeps its state
      // unchanged.
      DirectoryVisibilityCollector collector = new DirectoryVisibilityCollector(callManager, (Continuation) continuation);
      collector.isCellularCallAllowed = ((Boolean) cellularCallAllowed).booleanValue();
      collector.isCallOutAllowed = ((Boolean) callOutAllowed).booleanValue();
      collector.isDirectoryActivated = ((Boolean) directoryActivated).booleanValue();
      collector.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      boolean isCellularCallAllowed = this.isCellularCallAllowed;
      boolean isCallOutAllowed = this.isCallOutAllowed;
      boolean isDirectoryActivated = this.isDirectoryActivated;
      CallManager callManager = this.callManager;
      STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
      Pair pair = Pair.create("PhoneContactsFragment", "setMyCompanyAndDirectorySwitchViewsVisibility");
      StringFormatter.appendAndLog(WebChromeClient2.buildMessage(" isDirectoryActivated: ", isDirectoryActivated, ", isCallOutAllowed ", isCallOutAllowed, ", isCellularCallAllowed "), isCellularCallAllowed, delegate, pair, "CONTACT");
      ContactListBinding3 binding;
      // Example: directory true, call-out false, cellular true shows the view; directory false
      // hides it whatever the other two flags are.
      if (isDirectoryActivated && (isCallOutAllowed || isCellularCallAllowed)) {
         // Every step re-reads callManager.binding, so a single step is skipped when the binding
         // or switch view is null at that moment.
         binding = callManager.binding;
         if (binding != null) {
            SwitchViewKt switchView = binding.switchView;
            if (switchView != null) {
               // Selecting tab 0 before anything else leaves the view on its first tab when it
               // becomes visible.
               switchView.switchToTab(0);
            }
         }

         binding = callManager.binding;
         if (binding != null) {
            View switchView = binding.switchView;
            if (switchView != null) {
               // VISIBLE (0), followed by showing the right tab and hiding the center tab.
               switchView.setVisibility(0);
            }
         }

         binding = callManager.binding;
         if (binding != null) {
            SwitchViewKt switchView = binding.switchView;
            if (switchView != null) {
               switchView.showRightTab();
            }
         }

         binding = callManager.binding;
         if (binding != null) {
            SwitchViewKt switchView = binding.switchView;
            if (switchView != null) {
               switchView.hideCenterTab();
            }
         }
      } else {
         // The hidden case still resets to tab 0, then uses GONE (8) so the view takes no layout
         // space.
         binding = callManager.binding;
         if (binding != null) {
            SwitchViewKt switchView = binding.switchView;
            if (switchView != null) {
               switchView.switchToTab(0);
            }
         }

         binding = callManager.binding;
         if (binding != null) {
            View switchView = binding.switchView;
            if (switchView != null) {
               switchView.setVisibility(8);
            }
         }
      }

      return Unit.INSTANCE;
   }
}
