package app.jobs;

import coroutines.BackPressJob;
import coroutines.CallTimer;
import coroutines.CoroutineLauncher;

import scopes.CoroutineScope;
import scopes.DefaultDispatcher;

import functions.Function0;

public final class ScopedJobRunner {

    public final CoroutineScope scope = CoroutineLauncher.createScope(DefaultDispatcher.dispatcher);
    public BackPressJob job;

    /**
     * Only one job runs at a time: a new launch cancels the previous job before starting the new
     * one.
     */
    public final void launch(Function0 block) {
        CallTimer callTimer = this.job;
        if (callTimer != null) {
            callTimer.cancel(null);
        }
        RunBlockCoroutine coroutine = new RunBlockCoroutine(this, block, null);
        // The returned job is stored so the next launch can cancel it.
        this.job = CoroutineLauncher.launch(this.scope, null, null, coroutine, 3);
    }
}
