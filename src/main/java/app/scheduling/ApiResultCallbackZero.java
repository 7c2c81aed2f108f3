package app.scheduling;

import coroutines.CancellableContinuation;
import coroutines.CoroutineLauncher;
import coroutines.Dispatchers;
import coroutines.ResumableContinuation;

import orders.ServiceOrderEntity;

import callbacks.ProcessCompletionCallback;

import com.dormeren.smartms.schedulingcore.domain.api.ApiResult;

public final class ApiResultCallbackZero implements ProcessCompletionCallback {
    public final CancellableContinuation $continuation;
    public final ServiceOrderEntity $order;
    public final SchedulingApiImpl this$0;

    /**
     * The continuation must be a ResumableContinuation, since both callbacks cast it to that type.
     */
    public ApiResultCallbackZero(ResumableContinuation cancellableContinuation, SchedulingApiImpl schedulingApiImpl, ServiceOrderEntity serviceOrderEntity) {
        this.$continuation = cancellableContinuation;
        this.this$0 = schedulingApiImpl;
        this.$order = serviceOrderEntity;
    }

    @Override // callbacks.ProcessCompletionCallback
    public final void onSuccess() {
        // The order action runs in its own coroutine on Dispatchers.b, so the caller is resumed
        // without waiting for it.
        CoroutineLauncher.launch(CoroutineLauncher.scopeOf(Dispatchers.b), null, null, new OrderActionLambda(this.this$0, this.$order, null, 0), 3);
        CancellableContinuation cancellableContinuation = this.$continuation;
        ((ResumableContinuation) cancellableContinuation).resumeWith(ApiResult.Companion.success("success"));
    }

    @Override // callbacks.ProcessCompletionCallback
    public final void onError(int errorCode) {
        CancellableContinuation cancellableContinuation = this.$continuation;
        ((ResumableContinuation) cancellableContinuation).resumeWith(ApiResult.Companion.error("Operation failed", errorCode));
    }
}
