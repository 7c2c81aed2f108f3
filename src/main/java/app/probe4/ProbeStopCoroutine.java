/*
 * Suspend lambda that asks ProbeTestForegroundService to stop by sending it an Intent whose
 * COMMAND extra is STOP. The Intent goes through startForegroundService on the application
 * context. invoke creates a new instance and runs the body directly; the body does not suspend and
 * returns Unit.
 */
package app.probe4;

import app.probe3.SettingsRepository;

import app.probetest.ProbeTestForegroundService;

import app.probetest.ProbeTestScheduler;

import kotlin.ResultKt;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import android.content.Intent;
import android.util.Pair;

public final class ProbeStopCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public ProbeStopCoroutine(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ProbeStopCoroutine coroutine = (ProbeStopCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        SettingsRepository settingsRepository = ProbeTestScheduler.stateManager;
        STWLoggerHelper.LOGGER.d(Pair.create("ProbeAutomatedScenario", "stop"), "PROBE", "stop probe test");
        // Uses MainApplication.getContext for both the Intent and the start call, so no caller
        // context is needed.
        Intent intent = new Intent(MainApplication.getContext(), ProbeTestForegroundService.class);
        intent.putExtra("COMMAND", "STOP");
        // ContextCompat calls startForegroundService on API 26 and later and startService below
        // that.
        androidx.core.content.ContextCompat.startForegroundService(MainApplication.getContext(), intent);
        return Unit.INSTANCE;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new ProbeStopCoroutine(2, continuation);
    }
}
