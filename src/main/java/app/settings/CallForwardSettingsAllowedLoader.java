/*
 * Coroutine step that reacts to a call-forwarding permission flag: it logs the flag and, when the
 * fragment still has a context, launches a CallForwardingLoader in the view model's scope. invoke
 * builds a fresh instance through create, which copies the flag, and runs invokeSuspend on it at
 * once with Unit. The step itself never suspends.
 */
package app.settings;

import logging.LogHelper;
import text.StringFormatter;
import android.content.Context;
import android.util.Pair;

import kotlin.Unit;
import app.ixnotro.CallForwardingLoader;
import app.ixnotro.FeatureViewModel;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.ResultKt;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.CoroutineStart;

public final class CallForwardSettingsAllowedLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CallForwardSettingFragment fragment;
    /**
     * Copied from the argument in create, so it is set for each invocation rather than by the
     * constructor.
     */
    public boolean allowed;

    public CallForwardSettingsAllowedLoader(CallForwardSettingFragment callForwardSettingFragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = callForwardSettingFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CallForwardSettingsAllowedLoader callForwardSettingsAllowedLoader = new CallForwardSettingsAllowedLoader(this.fragment, continuation);
        callForwardSettingsAllowedLoader.allowed = ((Boolean) obj).booleanValue();
        return callForwardSettingsAllowedLoader;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Boolean bool = (Boolean) obj;
        // Unboxing here makes a null flag throw NullPointerException before any instance is made.
        bool.booleanValue();
        CallForwardSettingsAllowedLoader callForwardSettingsAllowedLoader = (CallForwardSettingsAllowedLoader) create(bool, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        callForwardSettingsAllowedLoader.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value is a failure result; Unit passes through.
        ResultKt.throwOnFailure(obj);
        boolean z = this.allowed;
        LogHelper.logValue("isCallForwardSettingsModificationAllowed: ", z, STWLoggerHelper.LOGGER, Pair.create("SettingCallForwardFragmentKt", "initData"), "CONTACT");
        CallForwardSettingFragment callForwardSettingFragment = this.fragment;
        Context context = callForwardSettingFragment.getContext();
        // Without a context, for example once the fragment is detached, no load is started. The
        // flag does not gate the launch: true and false both start it when a context exists.
        if (context != null) {
            FeatureViewModel viewModel = callForwardSettingFragment.getViewModel();
            // Runs in the view model's scope, so the load is tied to the view model's lifetime
            // rather than the fragment's.
            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.dispatcher, CoroutineStart.DEFAULT, new CallForwardingLoader(viewModel, context, null));
        }
        return Unit.INSTANCE;
    }
}
