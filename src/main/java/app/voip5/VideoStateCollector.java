/*
 * Coroutine step that forwards a boolean state from a flow to the view's onBroadcastChanged
 * through ContactVisibilityListener. invoke unboxes the value, create copies it into a new
 * instance for the same owner, and invokeSuspend delivers it without logging.
 */
package app.voip5;

import kotlin.ResultKt;
import contact.listener.ContactVisibilityListener;
import kotlin.Unit;

public final class VideoStateCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Written once by create.
     */
    public boolean value;
    public final BaseVoipActivity owner;

    public VideoStateCollector(BaseVoipActivity baseVoipActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        return ((VideoStateCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        VideoStateCollector videoStateCollector = new VideoStateCollector(this.owner, continuation);
        videoStateCollector.value = ((Boolean) obj).booleanValue();
        return videoStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed result before the view is called.
        ResultKt.throwOnFailure(obj);
        ((ContactVisibilityListener) this.owner.getBaseVoipView()).onBroadcastChanged(this.value);
        return Unit.INSTANCE;
    }
}
