/*
 * Coroutine body for the edit-meeting-room fragment. Given a scope, it launches one coroutine for
 * the room data flow and one for the UI state flow, then returns at once. create copies the lambda
 * for a new continuation and keeps the scope in closeable. invoke creates that copy and runs its
 * body synchronously.
 */
package app.meetingroom;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;
import com.dormeren.smartms.call.features.meetingRoom.fragments.EditMeetingRoomFragment;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class EditMeetingRoomCollector extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object closeable;
    public final EditMeetingRoomFragment fragment;

    public EditMeetingRoomCollector(EditMeetingRoomFragment editMeetingRoomFragment, Continuation continuation) {
        // The arity of 2 corresponds to the scope and continuation arguments of invoke.
        super(2, continuation);
        this.fragment = editMeetingRoomFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        EditMeetingRoomCollector editMeetingRoomCollector = new EditMeetingRoomCollector(this.fragment, continuation);
        // The stored scope is what both child coroutines are launched into later.
        editMeetingRoomCollector.closeable = obj;
        return editMeetingRoomCollector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        EditMeetingRoomCollector editMeetingRoomCollector = (EditMeetingRoomCollector) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        editMeetingRoomCollector.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here, so no child starts on failure.
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.closeable;
        // Children start in the default way with an empty extra context, so each inherits the
        // scope's context and ends when the scope is cancelled.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EditMeetingRoomDataCollector(this.fragment, null));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EditMeetingRoomUiCollector(this.fragment, null));
        return Unit.INSTANCE;
    }
}
