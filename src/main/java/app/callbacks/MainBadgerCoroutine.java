/*
 * Suspend lambda that takes a Boolean and updates a badge on the main activity. It calls
 * updateTabBadge(21, -1111) when the badger can be shown and updateTabBadge(21, 0) otherwise.
 * invoke builds a fresh instance for each value through create, which stores the Boolean in
 * canShowBadger, and then runs invokeSuspend directly.
 */
package app.callbacks;

import logging.LogHelper;
import android.util.Pair;

import kotlin.Unit;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.MainActivity;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class MainBadgerCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean canShowBadger;
    public final MainActivity activity;

    public MainBadgerCoroutine(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    public final Continuation create(Object obj, Continuation continuation) {
        MainBadgerCoroutine mainBadgerCoroutine = new MainBadgerCoroutine(this.activity, continuation);
        // Each value gets its own instance, so separate emissions never share canShowBadger.
        mainBadgerCoroutine.canShowBadger = ((Boolean) obj).booleanValue();
        return mainBadgerCoroutine;
    }

    public final Object invoke(Object obj, Object obj2) {
        return ((MainBadgerCoroutine) create(Boolean.valueOf(((Boolean) obj).booleanValue()), (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries a failure; the body never suspends, so the
        // suspended marker is never returned.
        ResultKt.throwOnFailure(obj);
        LogHelper.logValue("canShowBadger: ", this.canShowBadger, STWLoggerHelper.LOGGER, Pair.create("MainActivity", "onCreate"), "APPLICATION");
        if (this.canShowBadger) {
            this.activity.updateTabBadge(21, -1111);
        } else {
            this.activity.updateTabBadge(21, 0);
        }
        return Unit.INSTANCE;
    }
}
