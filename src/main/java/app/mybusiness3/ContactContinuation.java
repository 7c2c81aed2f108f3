/*
 * Saves the suspended state of MyBusinessMainManager.resolveSenderName. On resumption it records
 * the result and re-enters that method with itself as the continuation.
 */
package app.mybusiness3;

import android.content.Context;

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class ContactContinuation extends ContinuationImpl {
    public Context L$0;
    public STWProcess L$1;
    public int label;
    /* synthetic */ public Object result;
    public final /* synthetic */ MyBusinessMainManager this$0;

    public ContactContinuation(MyBusinessMainManager myBusinessMainManager, Continuation continuation) {
        super(continuation);
        this.this$0 = myBusinessMainManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit marks a resumption, while the low bits still hold the step index.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resolveSenderName(null, null, this);
    }
}
