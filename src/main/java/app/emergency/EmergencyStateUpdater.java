/*
 * Combines the current emergency state, call UI state and ambient-listening state into one UI
 * state, as a coroutine lambda taking three values plus its continuation. Each invoke copies the
 * three values onto a new instance bound to the same builder and runs its body at once. The body
 * logs the ambient state and returns the result of EmergencyBuilderImpl.buildUiState for that
 * builder, finishing without suspending.
 */
package app.emergency;

import android.util.Pair;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function4;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import app.emergency.state.EmergencyAmbientListeningState;
import app.emergency.state.EmergencyCallUIState;
import app.emergency.state.EmergencyState;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class EmergencyStateUpdater extends SuspendLambda implements Function4<Object, Object, Object, Object, Object> {
    public EmergencyAmbientListeningState ambientState;
    public EmergencyState emergencyState;
    public EmergencyCallUIState uiState;
    public final EmergencyBuilderImpl builder;

    public EmergencyStateUpdater(EmergencyBuilderImpl builder, Continuation completion) {
        // Arity 4 counts the three combined values and the continuation.
        super(4, completion);
        this.builder = builder;
    }

    @Override
    public final Object invoke(Object o, Object o1, Object o2, Object o3) {
        EmergencyState emergencyState = (EmergencyState) o;
        EmergencyCallUIState uiState = (EmergencyCallUIState) o1;
        EmergencyAmbientListeningState ambientState = (EmergencyAmbientListeningState) o2;
        Continuation completion = (Continuation) o3;
        // A fresh instance per call keeps each emission's values apart from this instance's
        // fields.
        EmergencyStateUpdater copy = new EmergencyStateUpdater(builder, completion);
        copy.emergencyState = emergencyState;
        copy.uiState = uiState;
        copy.ambientState = ambientState;
        // Unlike a lambda that only returns Unit, this returns the body's value, so the combined
        // UI state reaches the caller.
        return copy.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows when resumed with a failure, so buildUiState only runs on a normal start.
        ResultKt.throwOnFailure(obj);
        EmergencyState emergencyState = this.emergencyState;
        EmergencyCallUIState uiState = this.uiState;
        EmergencyAmbientListeningState ambientState = this.ambientState;
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyBuilderImpl", "initEmergencyUIState"), "EMERGENCY", "changes : " + ambientState);
        // The three values go through unchanged, and the builder decides the resulting UI state.
        return EmergencyBuilderImpl.buildUiState(this.builder, emergencyState, uiState, ambientState);
    }
}
