/*
 * Binds a BaseMessagingViewModel to Kotlin's one-argument function type. Kind 0 routes an
 * ApiResult to handleApiResult, and every other kind routes a Disposable to one of seven
 * differently named static holder methods. Each target also receives the captured model.
 */
package com.dormeren.smartms.messaging.viewmodel;

import com.dormeren.smartms.lib.core.api_ktx.ApiResult;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

public final class ViewModelDisposableCallback implements kotlin.jvm.functions.Function1 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    public final BaseMessagingViewModel model;

    public ViewModelDisposableCallback(BaseMessagingViewModel baseMessagingViewModel, int i) {
        this.kind = i;
        this.model = baseMessagingViewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        int i = this.kind;
        BaseMessagingViewModel baseMessagingViewModel = this.model;
        switch (i) {
            case 0:
                // Only kind 0 expects an ApiResult, so giving it a Disposable, or giving any other
                // kind an ApiResult, throws ClassCastException.
                return BaseMessagingViewModel.handleApiResult(baseMessagingViewModel, (ApiResult) arg);
            case 1:
                return BaseMessagingViewModel.trackDisposable(baseMessagingViewModel, (Disposable) arg);
            case 2:
                return BaseMessagingViewModel.storeDisposable(baseMessagingViewModel, (Disposable) arg);
            case 3:
                return BaseMessagingViewModel.holdDisposable(baseMessagingViewModel, (Disposable) arg);
            case 4:
                return BaseMessagingViewModel.retainDisposable(baseMessagingViewModel, (Disposable) arg);
            case 5:
                return BaseMessagingViewModel.saveDisposable(baseMessagingViewModel, (Disposable) arg);
            case 6:
                return BaseMessagingViewModel.keepDisposable(baseMessagingViewModel, (Disposable) arg);
            // Kind 7 and any unlisted value, such as -1, go to registerDisposable.
            default:
                return BaseMessagingViewModel.registerDisposable(baseMessagingViewModel, (Disposable) arg);
        }
    }
}
