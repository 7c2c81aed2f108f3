/*
 * Coroutine body for the share-meeting-room fragment. Given a scope, it launches one collecting
 * coroutine for the fragment and returns without suspending. create makes a copy tied to a new
 * continuation and stores the scope in closeable. invoke builds that copy and runs its body once.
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
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ShareMeetingRoomCollector extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object closeable;
    public final ShareMeetingRoomFragment fragment;

    public ShareMeetingRoomCollector(ShareMeetingRoomFragment shareMeetingRoomFragment, Continuation continuation) {
        // Arity 2 corresponds to the scope and continuation that invoke receives.
        super(2, continuation);
        this.fragment = shareMeetingRoomFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ShareMeetingRoomCollector shareMeetingRoomCollector = new ShareMeetingRoomCollector(this.fragment, continuation);
        // invokeSuspend later casts this to CoroutineScope; a non-scope object makes it throw.
        shareMeetingRoomCollector.closeable = obj;
        return shareMeetingRoomCollector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ShareMeetingRoomCollector shareMeetingRoomCollector = (ShareMeetingRoomCollector) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        shareMeetingRoomCollector.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown before the child coroutine is launched.
        ResultKt.throwOnFailure(obj);
        // The child uses the default start and no extra context, so it runs in the scope's context
        // and is cancelled along with it.
        BuildersKt.launch((CoroutineScope) this.closeable, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ShareRoomCollectCoroutine(this.fragment, null));
        return Unit.INSTANCE;
    }
}
