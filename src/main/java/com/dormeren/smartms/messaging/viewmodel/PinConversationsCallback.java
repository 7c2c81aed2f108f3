/*
 * Binds a SelectedPinConversationsViewModel and a downstream Kotlin function to a one-argument
 * callback. Invoke passes the model, that function and the unchanged argument to one of two static
 * dispatch methods, so the argument may be of whatever type those methods accept.
 */
package com.dormeren.smartms.messaging.viewmodel;

public final class PinConversationsCallback implements kotlin.jvm.functions.Function1 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    /**
     * Handed to the chosen dispatch method on every invoke; this class never calls it directly.
     */
    public final kotlin.jvm.functions.Function1 delegate;
    public final SelectedPinConversationsViewModel model;

    /**
     * Kind 0 selects dispatchResult; any other value selects dispatchUpdate.
     */
    public PinConversationsCallback(SelectedPinConversationsViewModel selectedPinConversationsViewModel, kotlin.jvm.functions.Function1 delegate, int i) {
        this.kind = i;
        this.model = selectedPinConversationsViewModel;
        this.delegate = delegate;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        int i = this.kind;
        kotlin.jvm.functions.Function1 function1 = this.delegate;
        SelectedPinConversationsViewModel selectedPinConversationsViewModel = this.model;
        switch (i) {
            case 0:
                return SelectedPinConversationsViewModel.dispatchResult(selectedPinConversationsViewModel, function1, arg);
            default:
                return SelectedPinConversationsViewModel.dispatchUpdate(selectedPinConversationsViewModel, function1, arg);
        }
    }
}
