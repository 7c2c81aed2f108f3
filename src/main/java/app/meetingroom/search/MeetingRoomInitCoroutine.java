/*
 * A two-argument coroutine body that, given a CoroutineScope, starts a CreateMeetingRoomCollector
 * for the create-meeting-room activity and then returns. create builds a fresh instance for the
 * same activity and stores the scope in L$0. invoke calls create and then runs invokeSuspend
 * directly on the new instance. The body does not wait for the launched collector, so the caller
 * gets control back while that collector keeps running in the scope.
 */
package app.meetingroom.search;

import kotlin.ResultKt;
import com.dormeren.smartms.call.features.meetingRoom.activities.CreateMeetingRoomActivity;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MeetingRoomInitCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Holds the first argument given to create. invokeSuspend casts it to CoroutineScope, so any
     * other value throws ClassCastException there.
     */
    public Object L$0;
    public final CreateMeetingRoomActivity activity;

    public MeetingRoomInitCoroutine(CreateMeetingRoomActivity activity, Continuation getContactsCoroutine) {
        // The 2 is the lambda's arity and matches the two-argument invoke.
        super(2, getContactsCoroutine);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        MeetingRoomInitCoroutine coroutine = new MeetingRoomInitCoroutine(activity, continuation);
        coroutine.L$0 = value;
        return coroutine;
    }

    /**
     * Each call gets its own instance, so L$0 is never shared between calls. Whatever the body
     * returns, invoke returns Unit.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        ((MeetingRoomInitCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failure carried in the resumed result. invoke always passes Unit, so that
        // path runs only when the body is resumed with an exception.
        ResultKt.throwOnFailure(result);
        // starts the collector in the received scope
        BuildersKt.launch((CoroutineScope) L$0, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CreateMeetingRoomCollector(activity, null));
        // EmptyCoroutineContext adds nothing, so the launched job runs on the scope's own context.
        // It is cancelled with that scope.
        return Unit.INSTANCE;
    }

}
