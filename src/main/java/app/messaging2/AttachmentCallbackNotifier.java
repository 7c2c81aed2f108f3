/*
 * Runs one attachment-callback notification for a MessageRequest as a coroutine body. Variant 0
 * calls loading() on the request's attachment callback, and any other variant calls ready().
 * create copies the request into a fresh instance for each launch. invoke builds that instance and
 * runs it at once, and invokeSuspend does the work and returns Unit without suspending.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest;

public final class AttachmentCallbackNotifier extends SuspendLambda implements Function2<Object, Object, Object> {

    // 0 notifies loading, any other value notifies ready
    public final int variant;

    /**
     * The callback is fetched from this request each time the body runs, so whichever callback the
     * request holds at that moment is the one notified.
     */
    public final MessageRequest request;

    public AttachmentCallbackNotifier(final MessageRequest request, final Continuation completion, final int variant) {
        super(2, completion);
        this.variant = variant;
        this.request = request;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        // Normalizes the variant: 0 stays 0, and every other value becomes 1. For example, a 5
        // becomes 1, which invokeSuspend treats the same way as any non-zero value.
        switch (variant) {
            case 0:
                return new AttachmentCallbackNotifier(request, completion, 0);
            default:
                return new AttachmentCallbackNotifier(request, completion, 1);
        }
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        switch (variant) {
            case 0:
                return ((AttachmentCallbackNotifier) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((AttachmentCallbackNotifier) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        final CoroutineSingletons suspended1 = CoroutineSingletons.COROUTINE_SUSPENDED;
        final Unit unit = Unit.INSTANCE;
        switch (variant) {
            case 0:
                // Rethrows a failed resume result before any callback fires, so a failure never
                // reaches loading() or ready().
                ResultKt.throwOnFailure(value);
                request.getAttachmentCallback().loading();
                return unit;
            default:
                ResultKt.throwOnFailure(value);
                request.getAttachmentCallback().ready();
                return unit;
        }
    }
}
