/*
 * Coroutine block that turns each received Boolean into the enabled state of the activity's
 * backPressedCallback, after logging the value. invoke unboxes the argument, uses create to build
 * a fresh instance that keeps it in enabled, and runs invokeSuspend immediately.
 */
package app.voip5;

import logging.LogHelper;
import android.util.Pair;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class BackPressContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean enabled;
    public final BaseVoipActivity activity;

    public BackPressContinuation(BaseVoipActivity baseVoipActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = baseVoipActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        BackPressContinuation instance = new BackPressContinuation(this.activity, continuation);
        instance.enabled = ((Boolean) obj).booleanValue();
        return instance;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Boolean value = (Boolean) obj;
        // Unboxing here makes a null argument fail with NullPointerException before any instance
        // is created.
        value.booleanValue();
        BackPressContinuation instance = (BackPressContinuation) create(value, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        instance.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        boolean z = this.enabled;
        BaseVoipActivity baseVoipActivity = this.activity;
        LogHelper.logValue("backPressHandlerCallback :", z, STWLoggerHelper.LOGGER, Pair.create("BaseVoipActivity", "initEvents"), "VOIP");
        // Each value overwrites the previous state, so the last value received decides whether the
        // callback is enabled.
        baseVoipActivity.backPressedCallback.setEnabled(z);
        return Unit.INSTANCE;
    }
}
