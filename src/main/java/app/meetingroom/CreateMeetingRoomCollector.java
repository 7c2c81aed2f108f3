package app.meetingroom;

import app.continuation.Continuation;
import app.coroutines.CoroutineLauncher;
import app.coroutines.CoroutineScope;
import app.functions.Function2;
import app.intrinsics.CoroutineSingletons;
import app.lazy.UnitValue;
import app.suspend.SuspendLambda;

import com.dormeren.smartms.call.features.meetingRoom.fragments.CreateMeetingRoomFragment;
import com.google.crypto.tink.shaded.protobuf.o0_2;

/**
 * Starts the create screen's data and UI collectors as two sibling coroutines.
 */
public final class CreateMeetingRoomCollector extends SuspendLambda implements Function2 {

    public Object closeable;
    public final CreateMeetingRoomFragment fragment;

    public CreateMeetingRoomCollector(CreateMeetingRoomFragment createMeetingRoomFragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = createMeetingRoomFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CreateMeetingRoomCollector createMeetingRoomCollector = new CreateMeetingRoomCollector(this.fragment, continuation);
        // Keeps the scope passed in, so invokeSuspend launches into that same scope.
        createMeetingRoomCollector.closeable = obj;
        return createMeetingRoomCollector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a new instance for each call rather than reusing this one, then runs it at once.
        CreateMeetingRoomCollector createMeetingRoomCollector = (CreateMeetingRoomCollector) create((CoroutineScope) obj, (Continuation) obj2);
        UnitValue unitValue = UnitValue.INSTANCE;
        createMeetingRoomCollector.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.closeable;
        // Both children run concurrently in the same scope and are cancelled along with it.
        CoroutineLauncher.launch(coroutineScope, null, null, new CreateMeetingRoomDataCollector(this.fragment, null), 3);
        CoroutineLauncher.launch(coroutineScope, null, null, new CreateMeetingRoomUiCollector(this.fragment, null), 3);
        return UnitValue.INSTANCE;
    }
}
