/*
 * Turns two boolean inputs into one effect on a screen or view model. invoke takes the two
 * booleans and a continuation, builds a new block with the same label and target, and stores the
 * booleans in flag1 and flag2. It then runs invokeSuspend at once. No branch suspends, so each
 * call finishes before invoke returns Unit. invokeSuspend applies the rule for its label, which
 * sets an enabled flag, a view's visibility or starts a background load.
 */
package app.calls;

import logging.LogHelper;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import androidx.lifecycle.ViewModelKt;


import app.mybusiness2.MyBusinessFragment;

import app.ixnotro.IxnoTroViewModel;

import app.contacts5.ContactListViewModel3;
import app.contacts5.FavoriteContactsLoader;

import kotlinx.coroutines.Dispatchers;

import kotlin.ResultKt;
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import android.util.Pair;

import kotlin.Unit;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * One three-argument suspend block shared by five targets, chosen by label: 0
 * ChannelCallViewModel, 1 MyBusinessFragment, 2 IxnoTroViewModel, 3 VoipSearchActivityKt,
 * anything else ContactListViewModel3. The label and target type must match or the casts throw.
 */
public final class SyncFlowBlock extends SuspendLambda implements kotlin.jvm.functions.Function3<Object, Object, Object, Object> {
    /**
     * First input, copied in by invoke before invokeSuspend runs; each branch reads it under its
     * own local name.
     */
    public boolean flag1;
    /**
     * Second input, set the same way as flag1.
     */
    public boolean flag2;
    public final Object target;
    /**
     * Chooses the branch in both invoke and invokeSuspend; any value other than 0 to 3 takes the
     * default branch.
     */
    public final int label;

    public SyncFlowBlock(int label, kotlin.coroutines.Continuation continuation, Object target) {
        super(3, continuation);
        this.label = label;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Both leading arguments must be Booleans: a null argument throws when unboxed, and
        // another type fails the cast.
        boolean state = (Boolean) obj;
        boolean isNetworkAllowed = (Boolean) obj2;
        int i = this.label;
        kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) obj3;
        switch (i) {
            case 0: {
                // Each call gets a new instance, so one emission's flags are never written into
                // the block that received the call; the cast checks the target type before
                // anything runs.
                SyncFlowBlock syncFlowBlock = new SyncFlowBlock(0, continuation, (ChannelCallViewModel) this.target);
                syncFlowBlock.flag1 = state;
                syncFlowBlock.flag2 = isNetworkAllowed;
                Unit unit = Unit.INSTANCE;
                // Called directly, not through a dispatcher; every branch returns Unit without
                // suspending, so the result is always Unit.
                syncFlowBlock.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                SyncFlowBlock syncFlowBlock2 = new SyncFlowBlock(1, continuation, (MyBusinessFragment) this.target);
                syncFlowBlock2.flag1 = state;
                syncFlowBlock2.flag2 = isNetworkAllowed;
                Unit unit = Unit.INSTANCE;
                syncFlowBlock2.invokeSuspend(unit);
                return unit;
            }
            case 2: {
                SyncFlowBlock syncFlowBlock3 = new SyncFlowBlock(2, continuation, (IxnoTroViewModel) this.target);
                syncFlowBlock3.flag1 = state;
                syncFlowBlock3.flag2 = isNetworkAllowed;
                Unit unit = Unit.INSTANCE;
                syncFlowBlock3.invokeSuspend(unit);
                return unit;
            }
            case 3: {
                SyncFlowBlock syncFlowBlock4 = new SyncFlowBlock(3, continuation, (VoipSearchActivityKt) this.target);
                syncFlowBlock4.flag1 = state;
                syncFlowBlock4.flag2 = isNetworkAllowed;
                Unit unit = Unit.INSTANCE;
                syncFlowBlock4.invokeSuspend(unit);
                return unit;
            }
            default: {
                // The default branch rebuilds with label 4, so any unknown label is handled as the
                // contact-list target.
                SyncFlowBlock syncFlowBlock5 = new SyncFlowBlock(4, continuation, (ContactListViewModel3) this.target);
                syncFlowBlock5.flag1 = state;
                syncFlowBlock5.flag2 = isNetworkAllowed;
                Unit unit = Unit.INSTANCE;
                syncFlowBlock5.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean z = true;
        Unit unit = Unit.INSTANCE;
        switch (this.label) {
            case 0: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows only if the resumed value is a failure result; invoke passes Unit, so
                // this does not throw on that path.
                ResultKt.throwOnFailure(obj);
                boolean state = this.flag1;
                boolean isNetworkAllowed = this.flag2;
                ChannelCallViewModel channelCallViewModel = (ChannelCallViewModel) this.target;
                // The enabled flag is true only when both inputs are true. For example, (false,
                // true) gives false, (true, false) gives false and (true, true) gives true.
                if (!state) {
                    MutableStateFlow mutableStateFlow = channelCallViewModel.enabledFlow;
                    Boolean value = Boolean.FALSE;
                    mutableStateFlow.getClass();
                    mutableStateFlow.setValue(value);
                } else {
                    MutableStateFlow mutableStateFlow2 = channelCallViewModel.enabledFlow;
                    Boolean value2 = isNetworkAllowed ? Boolean.TRUE : Boolean.FALSE;
                    mutableStateFlow2.getClass();
                    mutableStateFlow2.setValue(value2);
                }
                return unit;
            }
            case 1: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                boolean state2 = this.flag1;
                // The back-press callback stays enabled unless both flags are false, so (false,
                // true) and (true, false) both enable it.
                if (!this.flag2 && !state2) {
                    z = false;
                }
                MyBusinessFragment myBusinessFragment = (MyBusinessFragment) this.target;
                myBusinessFragment.getClass();
                // Logs the computed value before it is applied to the callback.
                LogHelper.logValue("isEnabled: ", z, STWLoggerHelper.LOGGER,
                        Pair.create("MyBusinessFragmentKt", "updateBackPressedCallBackEnabled"), "MY_BUSINESS");
                myBusinessFragment.backPressCallback.setEnabled(z);
                return unit;
            }
            case 2: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons3 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                boolean state3 = this.flag1;
                boolean isNetworkAllowed2 = this.flag2;
                MutableStateFlow mutableStateFlow3 = ((IxnoTroViewModel) this.target).geolocationState;
                // Geolocation state is false only for (false, true). (false, false) and any case
                // with the first flag true give true.
                Boolean bool = (!state3 && isNetworkAllowed2) ? Boolean.FALSE : Boolean.TRUE;
                mutableStateFlow3.getClass();
                mutableStateFlow3.setValue(bool);
                return unit;
            }
            case 3: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons4 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                boolean state4 = this.flag1;
                boolean isCellularCallAllowed = this.flag2;
                VoipSearchActivityKt voipSearchActivityKt = (VoipSearchActivityKt) this.target;
                voipSearchActivityKt.getClass();
                // Logs both inputs before changing the switch view.
                STWLoggerHelper.LOGGER.i(Pair.create("VoipSearchActivityKt", "setMyCompanyAndDirectorySwitchViewsVisibility"), "CONTACT", " isCallOutAllowed " + state4 + ", isCellularCallAllowed " + isCellularCallAllowed);
                // Both branches first reset the switch to tab 0. With both flags false it is
                // hidden (8 is View.GONE). Otherwise it is shown (0 is View.VISIBLE), and its
                // listeners and views are refreshed.
                if (!state4 && !isCellularCallAllowed) {
                    voipSearchActivityKt.getMBinding().contactsInclude.switchView.switchToTab(0);
                    voipSearchActivityKt.getMBinding().contactsInclude.switchView.setVisibility(8);
                } else {
                    voipSearchActivityKt.getMBinding().contactsInclude.switchView.switchToTab(0);
                    voipSearchActivityKt.getMBinding().contactsInclude.switchView.setVisibility(0);
                    voipSearchActivityKt.getMBinding().contactsInclude.switchView.listeners();
                    voipSearchActivityKt.getMBinding().contactsInclude.switchView.refreshViews();
                }
                return unit;
            }
            default: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons5 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                boolean state5 = this.flag1;
                boolean isCellularCallAllowed2 = this.flag2;
                // Favorites load when either flag is true; when both are false, nothing is loaded
                // and nothing already loaded is cleared.
                if (state5 || isCellularCallAllowed2) {
                    ContactListViewModel3 contactListViewModel3 = (ContactListViewModel3) this.target;
                    contactListViewModel3.getClass();
                    // The load runs on the IO dispatcher in the view model scope, so it does not
                    // block this call and is cancelled with the view model.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(contactListViewModel3), Dispatchers.getIO(), CoroutineStart.DEFAULT, (launchScope, launchCont) -> new FavoriteContactsLoader(contactListViewModel3).loadFavoriteContacts((kotlin.coroutines.Continuation) launchCont));
                }
                return unit;
            }
        }
    }
}
