package app.meetingroom;

import app.continuation.Continuation;
import app.coroutines.CoroutineLauncher;
import app.coroutines.CoroutineScope;
import app.functions.Function2;
import app.intrinsics.CoroutineSingletons;
import app.lazy.UnitValue;
import app.suspend.SuspendLambda;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment;

/**
 * Starts the share screen's single collector coroutine.
 */
public final class ShareMeetingRoomCollector extends SuspendLambda implements Function2 {

    public Object closeable;
    public final ShareMeetingRoomFragment fragment;

    public ShareMeetingRoomCollector(ShareMeetingRoomFragment shareMeetingRoomFragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = shareMeetingRoomFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ShareMeetingRoomCollector shareMeetingRoomCollector = new ShareMeetingRoomCollector(this.fragment, continuation);
        // Keeps the scope passed in, so invokeSuspend launches into that same scope.
        shareMeetingRoomCollector.closeable = obj;
        return shareMeetingRoomCollector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a new instance for each call, runs it at once and returns Unit.
        ShareMeetingRoomCollector shareMeetingRoomCollector = (ShareMeetingRoomCollector) create((CoroutineScope) obj, (Continuation) obj2);
        UnitValue unitValue = UnitValue.INSTANCE;
        shareMeetingRoomCollector.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        // The child runs in the captured scope and is cancelled along with it.
        CoroutineLauncher.launch((CoroutineScope) this.closeable, null, null, new ShareRoomCollectCoroutine(this.fragment, null), 3);
        return UnitValue.INSTANCE;
    }
}
