package app.mybusiness3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class NotificationContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public String L$3;
    public String L$4;
    public int I$0;
    public int label;
    public long mark;
    /* synthetic */ public Object result;
    public final /* synthetic */ MyBusinessMainManager this$0;

    public NotificationContinuation(MyBusinessMainManager myBusinessMainManager, Continuation continuation) {
        super(continuation);
        this.this$0 = myBusinessMainManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit flags a resumption; the low bits keep the step index.
        this.label |= Integer.MIN_VALUE;
        return MyBusinessMainManager.showProcessNotification(this.this$0, null, null, 0, this);
    }
}
