/*
 * Coroutine body that sends edited call-forwarding settings through STWCallApi.
 * FeatureViewModel.saveCallForwardingSettings launches it on the IO dispatcher with settings
 * already converted by toStwSettingsList. invokeSuspend returns right after handing the request
 * off, and the outcome goes to CallForwardSaveCallback, which receives the same view model,
 * context and settings.
 */
package app.ixnotro;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CallForwardingSettingsUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final List $settings;
    public final FeatureViewModel this$0;

    public CallForwardingSettingsUpdater(Context context, Continuation<? super CallForwardingSettingsUpdater> continuation, FeatureViewModel featureViewModel, List list) {
        super(2, (Continuation<Object>) (Continuation<?>) continuation);
        this.$context = context;
        this.$settings = list;
        this.this$0 = featureViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        List list = this.$settings;
        // Copies the captured context, settings and view model into the new instance; only the
        // continuation changes.
        return new CallForwardingSettingsUpdater(this.$context, continuation, this.this$0, list);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CallForwardingSettingsUpdater) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Nothing here waits for the update: the coroutine completes as soon as the call returns,
        // so anything that depends on the result belongs in the callback.
        STWCallApi.INSTANCE.updateCallForwardingSettings(this.$context, this.$settings, 1, new CallForwardSaveCallback(this.this$0, this.$context, this.$settings));
        return Unit.INSTANCE;
    }
}
