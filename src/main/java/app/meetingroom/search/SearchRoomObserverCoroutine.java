/*
 * Starts two observers for the meeting-room search activity in the CoroutineScope it receives: a
 * DataStateCollector and a UiStateCollector. create builds a fresh instance and stores the scope
 * in L$0. invoke calls create and then runs invokeSuspend directly. Both jobs are children of the
 * same scope, so cancelling that scope stops both of them.
 */
package app.meetingroom.search;

import kotlin.ResultKt;
import com.dormeren.smartms.call.features.meetingRoom.activities.SearchMeetingRoomActivity;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SearchRoomObserverCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Holds the scope given to create. A value of any other type fails the cast in invokeSuspend.
     */
    public Object L$0;
    public final SearchMeetingRoomActivity activity;

    public SearchRoomObserverCoroutine(SearchMeetingRoomActivity activity, Continuation getContactsCoroutine) {
        super(2, getContactsCoroutine);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        SearchRoomObserverCoroutine coroutine = new SearchRoomObserverCoroutine(activity, continuation);
        coroutine.L$0 = value;
        return coroutine;
    }

    /**
     * Each call gets its own instance, so no call sees another call's scope. The caller always
     * gets Unit back.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        ((SearchRoomObserverCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The scope is cast once and reused, so both launches attach to the same parent.
        CoroutineScope scope = (CoroutineScope) L$0;
        // starts both collectors in the received scope
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DataStateCollector(activity, null));
        // With CoroutineStart.DEFAULT neither launch waits for the other, so the two collectors
        // run on their own and each handles its own stream.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UiStateCollector(activity, null));
        // Returns before either collector has finished.
        return Unit.INSTANCE;
    }

}
