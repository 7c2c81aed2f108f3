/*
 * Runs a feature observer's update check for one event inside a coroutine, logs the outcome
 * together with the observer's feature names, and writes that outcome into the observer's state
 * flow. invoke makes a fresh instance through create and runs invokeSuspend on it straight away,
 * so each invocation calls onUpdate once and sets stateFlow once; nothing suspends, and Unit is
 * returned.
 */
package app.feature;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class FeatureRefreshAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FeatureObserver feature;
    public final STWEvent event;

    /**
     * The arity of 2 passed to the superclass matches the Function2 signature, with the scope and
     * continuation as the two arguments.
     */
    public FeatureRefreshAction(FeatureObserver featureObserver, STWEvent sTWEvent, Continuation continuation) {
        super(2, continuation);
        this.feature = featureObserver;
        this.event = sTWEvent;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FeatureRefreshAction(feature, event, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FeatureRefreshAction featureRefreshAction = (FeatureRefreshAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        featureRefreshAction.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // onUpdate has to return a Boolean here: any other type fails the cast, and a null fails
        // when it is unboxed, so the state flow keeps its old value.
        boolean booleanValue = ((Boolean) this.feature.onUpdate.invoke(this.event)).booleanValue();
        STWLoggerHelper.LOGGER.i(Pair.create("FeatureObserver", "feature updated"), "APPLICATION", java.util.Arrays.toString(this.feature.featureNames) + " is enabled= " + booleanValue);
        // The value is set only after logging, so the log line always shows the value about to be
        // published.
        this.feature.stateFlow.setValue(Boolean.valueOf(booleanValue));
        return Unit.INSTANCE;
    }
}
