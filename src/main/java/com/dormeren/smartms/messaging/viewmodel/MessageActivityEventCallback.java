/*
 * Binds a MessageActivityViewModel to Kotlin's one-argument function type so that values arriving
 * through callbacks reach static methods on that model. Eight of the ten branches take a
 * Disposable and pass it to a differently named holder method. Kind 4 takes a MessagingError, and
 * every value outside 0 to 8 takes an STWEvent. The argument type a caller must supply therefore
 * depends on kind, and a mismatch shows up only when invoke casts it.
 */
package com.dormeren.smartms.messaging.viewmodel;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError;

public final class MessageActivityEventCallback implements kotlin.jvm.functions.Function1 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    public final MessageActivityViewModel model;

    public MessageActivityEventCallback(MessageActivityViewModel messageActivityViewModel, int i) {
        this.kind = i;
        this.model = messageActivityViewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        int i = this.kind;
        MessageActivityViewModel messageActivityViewModel = this.model;
        switch (i) {
            case 0:
                return MessageActivityViewModel.trackActivityDisposable(messageActivityViewModel, (Disposable) arg);
            case 1:
                return MessageActivityViewModel.storeActivityDisposable(messageActivityViewModel, (Disposable) arg);
            case 2:
                return MessageActivityViewModel.holdActivityDisposable(messageActivityViewModel, (Disposable) arg);
            case 3:
                return MessageActivityViewModel.retainActivityDisposable(messageActivityViewModel, (Disposable) arg);
            case 4:
                // Kind 4 is the only branch that expects a MessagingError, so passing it a
                // Disposable throws ClassCastException.
                return MessageActivityViewModel.handleMessagingError(messageActivityViewModel, (MessagingError) arg);
            case 5:
                return MessageActivityViewModel.saveActivityDisposable(messageActivityViewModel, (Disposable) arg);
            case 6:
                return MessageActivityViewModel.keepActivityDisposable(messageActivityViewModel, (Disposable) arg);
            case 7:
                return MessageActivityViewModel.registerActivityDisposable(messageActivityViewModel, (Disposable) arg);
            case 8:
                return MessageActivityViewModel.setActivityDisposable(messageActivityViewModel, (Disposable) arg);
            // Kind 9 and every value not listed above, including negatives, treat the argument as
            // an STWEvent.
            default:
                return MessageActivityViewModel.handleEvent(messageActivityViewModel, (STWEvent) arg);
        }
    }
}
