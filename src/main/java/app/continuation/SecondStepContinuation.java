/*
 * Holds the suspended state of MyToolsCollector.resolvePackageNames; its public fields are state
 * the resumed call can read and write. invokeSuspend stores the result, sets the sign bit of label
 * and re-enters that instance method on the owner, with null for both leading arguments.
 */
package app.continuation;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;
import java.util.List;

public final class SecondStepContinuation extends ContinuationImpl {

    public Iterator iterator;
    public String key;
    public List list;

    public Object result;
    public int label;
    public Context context;

    public List items;
    public final MyToolsCollector owner;

    public SecondStepContinuation(MyToolsCollector myToolsCollector, Continuation completion) {
        super(completion);
        this.owner = myToolsCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        MyToolsCollector myToolsCollector = this.owner;
        return myToolsCollector.resolvePackageNames(null, null, this);
    }
}
