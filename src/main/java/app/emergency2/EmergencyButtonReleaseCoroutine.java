/*
 * A coroutine body that calls handleActionUp once on the captured EmergencyAlertButton and
 * completes with Unit without suspending. create binds a new instance holding the same button to
 * the given continuation, and invoke builds that instance and runs its body straight away.
 */
package app.emergency2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import com.dormeren.smartms.emergency.view.EmergencyAlertButton;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class EmergencyButtonReleaseCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EmergencyAlertButton button;

    public EmergencyButtonReleaseCoroutine(EmergencyAlertButton button, Continuation continuation) {
        // Arity 2 fits the scope and continuation passed to invoke.
        super(2, continuation);
        this.button = button;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new EmergencyButtonReleaseCoroutine(this.button, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The casts need a CoroutineScope first and a Continuation second; other types throw
        // ClassCastException.
        EmergencyButtonReleaseCoroutine emergencyButtonReleaseCoroutine = (EmergencyButtonReleaseCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        emergencyButtonReleaseCoroutine.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the resume value holds a failure, it is rethrown here and handleActionUp is not
        // called.
        ResultKt.throwOnFailure(obj);
        int state = EmergencyAlertButton.state;
        this.button.handleActionUp();
        return Unit.INSTANCE;
    }
}
