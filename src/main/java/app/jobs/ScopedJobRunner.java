/*
 * Runs one block at a time on the Default dispatcher. Each launch cancels the job it started last,
 * if there is one, and then starts the new block and keeps its Job. Calls that overlap therefore
 * leave only the newest block running, although cancelling does not stop a block that ignores
 * cancellation.
 */
package app.jobs;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import kotlin.jvm.functions.Function0;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ScopedJobRunner {

    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());
    public Job job;

    public final void launch(Function0 block) {
        Job callTimer = this.job;
        if (callTimer != null) {
            callTimer.cancel(null);
        }
        RunBlockCoroutine coroutine = new RunBlockCoroutine(block);
        // The job is replaced with no lock, so two threads calling launch at once could both keep
        // running.
        this.job = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, coroutine);
    }
}
