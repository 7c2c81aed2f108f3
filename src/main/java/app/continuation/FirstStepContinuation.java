/*
 * Holds the suspended state of MyToolsCollector.getAvailableToolNames; its public fields are state
 * the resumed call can read and write. invokeSuspend saves the incoming result, sets the sign bit
 * of label and calls the static method again, passing itself as the continuation.
 */
package app.continuation;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

public final class FirstStepContinuation extends ContinuationImpl {
    public int label;
    public List list;
    public Object result;
    public Context context;
    public List items;
    public final MyToolsCollector owner;

    public FirstStepContinuation(MyToolsCollector myToolsCollector, Continuation completion) {
        super(completion);
        this.owner = myToolsCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit changes. Example: label 1 becomes -2147483647, and its lower bits still
        // read 1.
        this.label |= Integer.MIN_VALUE;
        MyToolsCollector myToolsCollector = this.owner;
        return MyToolsCollector.getAvailableToolNames(myToolsCollector, null, this);
    }
}
