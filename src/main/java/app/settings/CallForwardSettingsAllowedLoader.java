package app.settings;

import android.content.Context;
import android.util.Pair;

import app.lazy.UnitValue;
import app.ixnotro.CallForwardingLoader;
import app.ixnotro.FeatureViewModel;

import coroutines.Continuation;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import lambdas.SuspendLambda;
import scheduling.CoroutineLauncher;
import scheduling.Dispatchers;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Coroutine body run when the permission to modify call-forward settings changes; it logs the
 * value and reloads forwarding data.
 */
public final class CallForwardSettingsAllowedLoader extends SuspendLambda implements Function2 {
    public final CallForwardSettingFragment fragment;
    public boolean allowed;

    public CallForwardSettingsAllowedLoader(CallForwardSettingFragment callForwardSettingFragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = callForwardSettingFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CallForwardSettingsAllowedLoader callForwardSettingsAllowedLoader = new CallForwardSettingsAllowedLoader(this.fragment, continuation);
        // The boxed Boolean is unboxed here, so a null value throws before the body runs.
        callForwardSettingsAllowedLoader.allowed = ((Boolean) obj).booleanValue();
        return callForwardSettingsAllowedLoader;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Boolean bool = (Boolean) obj;
        bool.booleanValue();
        CallForwardSettingsAllowedLoader callForwardSettingsAllowedLoader = (CallForwardSettingsAllowedLoader) create(bool, (Continuation) obj2);
        UnitValue unitValue = UnitValue.INSTANCE;
        callForwardSettingsAllowedLoader.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        com.google.crypto.tink.shaded.protobuf.o0_2.A(obj);
        boolean z = this.allowed;
        com.horcrux.svg.g0_2.x("isCallForwardSettingsModificationAllowed: ", z, STWLoggerHelper.LOGGER, Pair.create("SettingCallForwardFragmentKt", "initData"), "CONTACT");
        CallForwardSettingFragment callForwardSettingFragment = this.fragment;
        Context context = callForwardSettingFragment.getContext();
        // The reload needs a context, so a detached fragment skips it with no retry.
        if (context != null) {
            FeatureViewModel viewModel = callForwardSettingFragment.getViewModel();
            // Loads on the view model's own scope, so the work can outlive this view; the value of
            // allowed does not affect whether it runs.
            CoroutineLauncher.launch(androidx.lifecycle.v0_2.n(viewModel), Dispatchers.dispatcher, null, new CallForwardingLoader(viewModel, context, null), 2);
        }
        return UnitValue.INSTANCE;
    }
}
