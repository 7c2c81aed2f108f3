/*
 * Adapts a BaseThreadViewModel to Kotlin's one-argument function type. A Disposable passed to
 * invoke is handed, together with the captured model, to one of two static BaseThreadViewModel
 * methods chosen by kind, and that method's return value becomes invoke's result.
 */
package com.dormeren.smartms.messaging.viewmodel;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

public final class BaseThreadViewModelCallback implements kotlin.jvm.functions.Function1 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    public final BaseThreadViewModel model;

    /**
     * Kind 0 selects trackBaseThreadDisposable; any other value, including negatives, selects
     * storeBaseThreadDisposable.
     */
    public BaseThreadViewModelCallback(BaseThreadViewModel baseThreadViewModel, int i) {
        this.kind = i;
        this.model = baseThreadViewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        int i = this.kind;
        BaseThreadViewModel baseThreadViewModel = this.model;
        switch (i) {
            case 0:
                // The cast runs only at invoke time, so an argument that is not a Disposable
                // throws ClassCastException here rather than in the constructor.
                return BaseThreadViewModel.trackBaseThreadDisposable(baseThreadViewModel, (Disposable) arg);
            default:
                return BaseThreadViewModel.storeBaseThreadDisposable(baseThreadViewModel, (Disposable) arg);
        }
    }
}
