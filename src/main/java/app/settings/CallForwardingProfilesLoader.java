/*
 * Coroutine step that receives a list of call-forwarding profiles, picks which list the settings
 * fragment should show, stores it on the fragment and rebuilds the view. invoke makes a fresh
 * instance through create holding the list, and runs invokeSuspend immediately with Unit, so the
 * work finishes within the call.
 */
package app.settings;

import android.util.Pair;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.ArrayList;
import kotlin.ResultKt;

public final class CallForwardingProfilesLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CallForwardSettingFragment fragment;
    /**
     * Holds the list passed to create; it is cast back to ArrayList in invokeSuspend.
     */
    public Object profiles;

    public CallForwardingProfilesLoader(CallForwardSettingFragment callForwardSettingFragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = callForwardSettingFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CallForwardingProfilesLoader callForwardingProfilesLoader = new CallForwardingProfilesLoader(this.fragment, continuation);
        callForwardingProfilesLoader.profiles = obj;
        return callForwardingProfilesLoader;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // An argument that is not an ArrayList fails here with ClassCastException.
        CallForwardingProfilesLoader callForwardingProfilesLoader = (CallForwardingProfilesLoader) create((ArrayList) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        callForwardingProfilesLoader.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ArrayList arrayList = (ArrayList) this.profiles;
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.i(Pair.create("SettingCallForwardFragmentKt", "initData"), "VOIP", " callForwardingProfilesList " + arrayList);
        CallForwardSettingFragment callForwardSettingFragment = this.fragment;
        // Forwarding type 0 falls back to the default profiles
        if (((Number) callForwardSettingFragment.getViewModel().forwardingTypeFlow.state.getValue()).intValue() == 0) {
            // For example, with forwarding type 0 an incoming list of three profiles is discarded
            // and the defaultProfilesFlow list is used instead; any other type keeps the incoming
            // list.
            arrayList = (ArrayList) callForwardSettingFragment.getViewModel().defaultProfilesFlow.state.getValue();
        }
        // The chosen list replaces the fragment's previous one before initView is called.
        callForwardSettingFragment.callForwardSettingList = arrayList;
        callForwardSettingFragment.initView();
        return Unit.INSTANCE;
    }
}
