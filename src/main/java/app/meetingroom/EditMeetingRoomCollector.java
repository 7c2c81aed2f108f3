package app.meetingroom;

import app.continuation.Continuation;
import app.coroutines.CoroutineLauncher;
import app.coroutines.CoroutineScope;
import app.functions.Function2;
import app.intrinsics.CoroutineSingletons;
import app.lazy.UnitValue;
import app.suspend.SuspendLambda;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.call.features.meetingRoom.fragments.EditMeetingRoomFragment;

/**
 * Starts the edit screen's data and UI collectors as two sibling coroutines.
 */
public final class EditMeetingRoomCollector extends SuspendLambda implements Function2 {

    public Object closeable;
    public final EditMeetingRoomFragment fragment;

    public EditMeetingRoomCollector(EditMeetingRoomFragment editMeetingRoomFragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = editMeetingRoomFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        EditMeetingRoomCollector editMeetingRoomCollector = new EditMeetingRoomCollector(this.fragment, continuation);
        // Keeps the scope passed in, so invokeSuspend launches into that same scope.
        editMeetingRoomCollector.closeable = obj;
        return editMeetingRoomCollector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a new instance for each call rather than reusing this one, then runs it at once.
        EditMeetingRoomCollector editMeetingRoomCollector = (EditMeetingRoomCollector) create((CoroutineScope) obj, (Continuation) obj2);
        UnitValue unitValue = UnitValue.INSTANCE;
        editMeetingRoomCollector.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.closeable;
        // Both children run concurrently in the same scope and are cancelled along with it.
        CoroutineLauncher.launch(coroutineScope, null, null, new EditMeetingRoomDataCollector(this.fragment, null), 3);
        CoroutineLauncher.launch(coroutineScope, null, null, new EditMeetingRoomUiCollector(this.fragment, null), 3);
        return UnitValue.INSTANCE;
    }
}
