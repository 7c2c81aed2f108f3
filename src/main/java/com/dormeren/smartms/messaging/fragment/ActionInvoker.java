/*
 * Maps an integer code to one action run on invoke, so that a single Function0 class can stand in
 * for many parameterless callbacks. Some codes only return a singleton or a serializer object, and
 * some log a cancelled contact selection. Others dispatch account or rule events, and two step the
 * device handler's active channel forward or back through its position map. Every branch that does
 * work returns Unit, while any code without its own case, such as 24, falls to the default branch
 * and returns a key store.
 */
package com.dormeren.smartms.messaging.fragment;

import android.util.Pair;

import app.account.AccountManager;
import bus.MyRulesEventBus;
import app.contacts5.ContactListViewModel;
import app.contacts5.ContactSelectViewModel;
import app.hardware.SiyataDeviceHandler;
import kotlin.Unit;
import app.ixnotro.SettingsCommandOne;
import app.ixnotro.SettingsCommandThree;
import app.ixnotro.SettingsCommandTwo;
import myrules.MyRulesPackageStore;
import app.timer.TaskExecutor;
import app.tls.TlsLoader;

import com.dormeren.smartms.contact.activity.MBContactSelectionActivity;
import com.dormeren.smartms.contact.activity.MBGroupSelectionActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents;
import com.dormeren.smartms.lib.core.api_ktx.myrules.events.MyRulesEvents;
import com.dormeren.smartms.lib.core.data.provider.CacheHolder;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.messaging.usecase.ConversationUseCase;
import com.dormeren.smartms.messaging.util.AttachmentUtilKt;
import com.dormeren.smartms.messaging.util.MessageUtil;
import com.dormeren.smartms.messaging.view.BaseMessageActionBarView;
import com.dormeren.smartms.messaging.view.MessageActionBarView;

import text.StringFormatter;

import kotlin.jvm.functions.Function0;

import tf.AccountSettingsNotifier;
import tf.SettingsNotifyTask;

import queue.PendingEventQueue;

import logging.LogHelper;

public final class ActionInvoker implements Function0 {

    public final int type;

    /**
     * The code is fixed for the life of the object, so every call to invoke on the same instance
     * takes the same branch.
     */
    public ActionInvoker(int i) {
        this.type = i;
    }

    @Override
    public final Object invoke() {
        // Shared return value for the branches that perform a side effect rather than produce an
        // object.
        Unit unitValue = Unit.INSTANCE;
        // Starting channel position for the previous-channel branch, kept when the active channel
        // has no entry in the map.
        int i = 0;
        switch (this.type) {
            // Codes 16 to 18 hand back settings command singletons without running them.
            case 16:
                return SettingsCommandOne.INSTANCE;
            case 17:
                return SettingsCommandThree.INSTANCE;
            case 18:
                return SettingsCommandTwo.INSTANCE;
            case 19:
                SiyataDeviceHandler siyataDeviceHandler = SiyataDeviceHandler.INSTANCE;
                // While the handler is connecting or syncing, the switch is skipped and only
                // logged, so a press during a change neither disconnects nor connects anything.
                if (SiyataDeviceHandler.isConnecting || SiyataDeviceHandler.isSyncing) {
                    STWLoggerHelper.LOGGER.d(Pair.create("SiyataDeviceHandler", "handleOnNextAction"), "HARDWARE",
                            StringFormatter.concat("ignore onNext action : isConnecting = ", SiyataDeviceHandler.isConnecting, " - initializing = ", SiyataDeviceHandler.isSyncing));
                } else {
                    Integer num = (Integer) SiyataDeviceHandler.sessionIdAndPositionMap.get(SiyataDeviceHandler.activeChannelId);
                    // An active channel missing from the map counts as position 0.
                    int intValue = (num != null ? num : Integer.valueOf(0)).intValue();
                    // Example: with three channels and the active one at position 2, nextPosition
                    // is 3, which the check below resets to 0.
                    int nextPosition = intValue + 1;
                    // wrap around to the first channel after the last one
                    if (nextPosition >= SiyataDeviceHandler.sessionIdAndPositionMap.size()) {
                        nextPosition = 0;
                    }
                    STWLoggerHelper.LOGGER.d(Pair.create("SiyataDeviceHandler", "handleOnNextAction"), "HARDWARE",
                            StringFormatter.concat("switch channel from position = ", intValue, " to nextPosition = ", nextPosition));
                    // The current channel is dropped before the new one is joined; both calls take
                    // map positions, not session ids.
                    SiyataDeviceHandler.disconnectFromChannelWithPosition(intValue);
                    SiyataDeviceHandler.connectToChannelWithPosition(nextPosition);
                }
                return unitValue;
            case 20:
                SiyataDeviceHandler siyataDeviceHandler2 = SiyataDeviceHandler.INSTANCE;
                if (SiyataDeviceHandler.isConnecting || SiyataDeviceHandler.isSyncing) {
                    STWLoggerHelper.LOGGER.d(Pair.create("SiyataDeviceHandler", "handleOnPreviousAction"), "HARDWARE",
                            StringFormatter.concat("ignore onPrevious action : isConnecting = ", SiyataDeviceHandler.isConnecting, " - initializing = ", SiyataDeviceHandler.isSyncing));
                } else {
                    // Same lookup as the next-channel branch, but a missing entry leaves i at its
                    // initial 0.
                    Integer num2 = (Integer) SiyataDeviceHandler.sessionIdAndPositionMap.get(SiyataDeviceHandler.activeChannelId);
                    if (num2 != null) {
                        i = num2.intValue();
                    }
                    // Example: with three channels and the active one at position 0,
                    // previousPosition becomes -1 and is reset to size minus 1, which is 2.
                    int previousPosition = i - 1;
                    // wrap around to the last channel before the first one
                    if (previousPosition < 0) {
                        previousPosition = SiyataDeviceHandler.sessionIdAndPositionMap.size() - 1;
                    }
                    STWLoggerHelper.LOGGER.d(Pair.create("SiyataDeviceHandler", "handleOnPreviousAction"), "HARDWARE",
                            StringFormatter.concat("switch channel from position = ", i, " to previousPosition = ", previousPosition));
                    SiyataDeviceHandler.disconnectFromChannelWithPosition(i);
                    SiyataDeviceHandler.connectToChannelWithPosition(previousPosition);
                }
                return unitValue;
            case 21:
                // Codes 21 to 23 return objects held by view model companions, and codes 22 and 23
                // both return the same serializer.
                return ContactSelectViewModel.Companion.getINITIALIZER();
            case 22:
                int contactMode = MBContactSelectionActivity.DEFAULT_MODE;
                return ContactListViewModel.Companion.getContactSerializer();
            case 23:
                int groupFlags = MBGroupSelectionActivity.NO_FLAGS;
                return ContactListViewModel.Companion.getContactSerializer();
            case 25:
                // Codes 25 and 26 only log a warning that contact selection was cancelled, each
                // tagged with a different view model name.
                STWLoggerHelper.LOGGER.w(Pair.create("ProcessListViewModel", "forwardProcessByTOTR"), "MY_BUSINESS_PROCESS", "Select Contact canceled");
                return unitValue;
            case 26:
                STWLoggerHelper.LOGGER.w(Pair.create("ProcessTabListViewModel", "forwardProcessByTOTR"), "MY_BUSINESS_PROCESS", "Select Contact canceled");
                return unitValue;
            case 27:
                PendingEventQueue pendingEventQueue = PendingEventQueue.INSTANCE;
                // Pending rule packages are dispatched only when the queue has listeners, but the
                // rules event below is sent either way.
                if (!pendingEventQueue.listeners.isEmpty()) {
                    MyRulesPackageStore.dispatchPending();
                }
                MyRulesEventBus.INSTANCE.dispatchEvent(new MyRulesEvents(true));
                return unitValue;
            case 28:
                // The company information event goes out on the account manager first; the
                // settings notifier task is queued on the executor only if that notifier has
                // company listeners.
                AccountManager.INSTANCE.dispatchEvent(new AccountEvents.CompanyInformationChanges());
                AccountSettingsNotifier accountSettingsNotifier = AccountSettingsNotifier.getInstance();
                if (!accountSettingsNotifier.companyInformationListeners.isEmpty()) {
                    TaskExecutor.execute(new SettingsNotifyTask(accountSettingsNotifier, 3));
                }
                return unitValue;
            default:
                // The default branch returns the TLS loader's key store, not Unit.
                return TlsLoader.getInstance().keyStore;
        }
    }
}
