/*
 * Binds a ThreadViewModel to Kotlin's one-argument function type, choosing a target by kind on
 * each invoke. Eight of the nine branches take a Disposable and forward it with the model to a
 * static holder method. Kind 7 instead takes a Boolean toggle result.
 */
package com.dormeren.smartms.messaging.viewmodel;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

public final class ThreadEventCallback implements kotlin.jvm.functions.Function1 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    public final ThreadViewModel model;

    public ThreadEventCallback(ThreadViewModel threadViewModel, int i) {
        this.kind = i;
        this.model = threadViewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        int i = this.kind;
        ThreadViewModel threadViewModel = this.model;
        switch (i) {
            case 0:
                // Kind 0 is the only Disposable branch that goes through the nested
                // getBroadcastVideoAvailability helper instead of a method on ThreadViewModel
                // itself.
                return ThreadViewModel$getBroadcastVideoAvailability$1.registerDisposable(threadViewModel, (Disposable) arg);
            case 1:
                return ThreadViewModel.trackThreadDisposable(threadViewModel, (Disposable) arg);
            case 2:
                return ThreadViewModel.storeThreadDisposable(threadViewModel, (Disposable) arg);
            case 3:
                return ThreadViewModel.holdThreadDisposable(threadViewModel, (Disposable) arg);
            case 4:
                return ThreadViewModel.retainThreadDisposable(threadViewModel, (Disposable) arg);
            case 5:
                return ThreadViewModel.saveThreadDisposable(threadViewModel, (Disposable) arg);
            case 6:
                return ThreadViewModel.keepThreadDisposable(threadViewModel, (Disposable) arg);
            case 7:
                // Kind 7 unboxes a Boolean, so a null argument throws NullPointerException and a
                // Disposable throws ClassCastException.
                return ThreadViewModel.onToggleResult(threadViewModel, ((Boolean) arg).booleanValue());
            // Kind 8 and every unlisted value send the argument to registerThreadDisposable.
            default:
                return ThreadViewModel.registerThreadDisposable(threadViewModel, (Disposable) arg);
        }
    }
}
