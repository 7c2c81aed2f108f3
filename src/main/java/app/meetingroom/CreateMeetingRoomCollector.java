/*
 * Coroutine body for the create-meeting-room fragment. It starts two sibling coroutines in the
 * given scope, one collecting data state and one collecting UI state. create builds a fresh copy
 * bound to a continuation and stores the scope in closeable. invoke runs that copy's body once.
 * invokeSuspend launches both children and returns without suspending.
 */
package app.meetingroom;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import com.dormeren.smartms.call.features.meetingRoom.fragments.CreateMeetingRoomFragment;
import kotlin.ResultKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class CreateMeetingRoomCollector extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object closeable;
    public final CreateMeetingRoomFragment fragment;

    public CreateMeetingRoomCollector(CreateMeetingRoomFragment createMeetingRoomFragment, Continuation continuation) {
        // Arity 2 matches the two arguments invoke takes, the scope and the continuation.
        super(2, continuation);
        this.fragment = createMeetingRoomFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CreateMeetingRoomCollector createMeetingRoomCollector = new CreateMeetingRoomCollector(this.fragment, continuation);
        // Kept for invokeSuspend, which casts it to CoroutineScope; any other object makes that
        // cast throw.
        createMeetingRoomCollector.closeable = obj;
        return createMeetingRoomCollector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CreateMeetingRoomCollector createMeetingRoomCollector = (CreateMeetingRoomCollector) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        createMeetingRoomCollector.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure carried by the resume value before any child is launched.
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.closeable;
        // Both children use the default start and no extra context, so they inherit the scope's
        // context and are cancelled together with it.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CreateMeetingRoomDataCollector(this.fragment, null));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CreateMeetingRoomUiCollector(this.fragment, null));
        return Unit.INSTANCE;
    }
}
