/*
 * Holds the suspended state of FileSizeReporter.report. On resume, invokeSuspend records the
 * result and calls report again with this same continuation object.
 */
package app.async;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendResumeContinuation extends ContinuationImpl {

    public Object lastResult; // результат, переданный при возобновлении

    public final FileSizeReporter owner;
    public int resultIndex; // метка состояния; старший бит отмечает возобновление

    public SuspendResumeContinuation(FileSizeReporter owner, Continuation completion) {
        super(completion);

        this.owner = owner;
    }


    @Override
    public final Object invokeSuspend(Object result) {
        lastResult = result;
        // Sets the sign bit in place and leaves the lower label bits intact for report to read.
        resultIndex |= Integer.MIN_VALUE;
        return this.owner.report(null, this, null);
    }
}
