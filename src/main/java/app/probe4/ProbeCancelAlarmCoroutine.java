/*
 * Suspend lambda that cancels the shared ProbeTestScheduler timer, if one is set, and then
 * launches a ProbeEndAction in the scheduler's own scope. invoke builds a new instance through
 * create and runs invokeSuspend directly. The body has no suspension point, so it returns Unit on
 * its first pass. Arity 2 matches the scope and continuation pair of Function2.
 */
package app.probe4;

import app.probe3.SettingsRepository;

import app.probetest.ProbeEndAction;
import app.probetest.ProbeTestScheduler;

import kotlin.ResultKt;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import android.util.Pair;

import java.util.Timer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ProbeCancelAlarmCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public ProbeCancelAlarmCoroutine(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ProbeCancelAlarmCoroutine coroutine = (ProbeCancelAlarmCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows when the resume value carries a failure, before any scheduler state is touched.
        ResultKt.throwOnFailure(obj);
        SettingsRepository settingsRepository = ProbeTestScheduler.stateManager;
        STWLoggerHelper.LOGGER.d(Pair.create("ProbeAutomatedScenario", "cancelAlarm"), "PROBE", "Cancel Timer ");
        Timer timer = ProbeTestScheduler.timer;
        // Cancelling, purging and clearing the static field happen only when a timer exists. With
        // no timer, the end action is still launched below.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            ProbeTestScheduler.timer = null;
        }
        // Launched without waiting, so this coroutine returns before ProbeEndAction runs; the
        // action runs in ProbeTestScheduler.scope, not in the caller's scope.
        BuildersKt.launch(ProbeTestScheduler.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProbeEndAction(2, null));
        return Unit.INSTANCE;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new ProbeCancelAlarmCoroutine(2, continuation);
    }
}
