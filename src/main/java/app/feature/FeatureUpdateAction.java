/*
 * Checks one event against a feature observer in a coroutine by calling its onUpdate function,
 * logs the feature names with the result, and stores the result as the new value of the observer's
 * state flow. invoke builds a new copy of the lambda through create with the same observer and
 * event, then runs invokeSuspend at once and returns Unit. No step suspends, so one run always
 * completes in a single pass.
 */
package app.feature;

import android.util.Pair;

import java.util.Arrays;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class FeatureUpdateAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FeatureObserver feature;
    public final STWEvent event;

    public FeatureUpdateAction(FeatureObserver featureObserver, STWEvent sTWEvent, Continuation continuation) {
        super(2, continuation);
        this.feature = featureObserver;
        this.event = sTWEvent;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FeatureUpdateAction(feature, event, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The incoming scope is cast only to satisfy create; the copy ignores it and relies on its
        // own stored observer and event.
        FeatureUpdateAction featureUpdateAction = (FeatureUpdateAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        featureUpdateAction.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // onUpdate's result is cast to Boolean and unboxed. A null or non-Boolean result throws
        // before the log and the flow update.
        boolean booleanValue = ((Boolean) this.feature.onUpdate.invoke(this.event)).booleanValue();
        STWLoggerHelper.LOGGER.i(Pair.create("FeatureObserver", "feature updated"), "APPLICATION", Arrays.toString(this.feature.featureNames) + " is enabled= " + booleanValue);
        // Callers that collect stateFlow see this boolean as the current enabled state of the
        // listed features.
        this.feature.stateFlow.setValue(Boolean.valueOf(booleanValue));
        return Unit.INSTANCE;
    }
}
