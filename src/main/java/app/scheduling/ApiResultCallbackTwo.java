/*
 * Connects a ProcessCompletionCallback to a suspended coroutine that expects an ApiResult. A
 * success launches orderAction with code 2 for the stored order on the IO dispatcher and resumes
 * the continuation with success. An error resumes it with an error result holding the code and
 * launches no action. Since a CancellableContinuation may be resumed only once, the source of the
 * callback must fire a single one of the two methods, a single time.
 */
package app.scheduling;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;

import app.entity.ServiceOrderEntity;

import callbacks.ProcessCompletionCallback;

import com.dormeren.smartms.schedulingcore.domain.api.ApiResult;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;

public final class ApiResultCallbackTwo implements ProcessCompletionCallback {
    public final kotlinx.coroutines.CancellableContinuation $continuation;
    public final ServiceOrderEntity $order;
    public final SchedulingApiImpl this$0;

    /**
     * The continuation must be a kotlinx.coroutines.CancellableContinuation, since both callbacks cast it to that type.
     */
    public ApiResultCallbackTwo(kotlinx.coroutines.CancellableContinuation cancellableContinuation, SchedulingApiImpl schedulingApiImpl, ServiceOrderEntity serviceOrderEntity) {
        this.$continuation = cancellableContinuation;
        this.this$0 = schedulingApiImpl;
        this.$order = serviceOrderEntity;
    }

    @Override // callbacks.ProcessCompletionCallback
    public final void onSuccess() {
        // The order action runs in its own coroutine on Dispatchers.getIO(), so the caller is resumed
        // without waiting for it.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> OrderActionLambdaKt.orderAction(this.this$0, this.$order, 2, continuation));
        // The success value is always the text success. A failure inside the launched action is
        // confined to its own scope and never changes what the caller receives.
        kotlinx.coroutines.CancellableContinuation cancellableContinuation = this.$continuation;
        ((kotlinx.coroutines.CancellableContinuation) cancellableContinuation).resumeWith(ApiResult.Companion.success("success"));
    }

    @Override // callbacks.ProcessCompletionCallback
    public final void onError(int errorCode) {
        // Only errorCode varies here; the message stays Operation failed and no order action runs
        // on this path.
        kotlinx.coroutines.CancellableContinuation cancellableContinuation = this.$continuation;
        ((kotlinx.coroutines.CancellableContinuation) cancellableContinuation).resumeWith(ApiResult.Companion.error("Operation failed", errorCode));
    }
}
