/*
 * Captures a MessageActivityViewModel and an Android Context so that a one-argument callback can
 * forward either an Intent or an integer selection to the model, together with that context.
 */
package com.dormeren.smartms.messaging.viewmodel;

import android.content.Context;
import android.content.Intent;

public final class MessageActivityIntentCallback implements kotlin.jvm.functions.Function1 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    public final Context context;
    public final MessageActivityViewModel model;

    /**
     * The parameter order (model, context, kind) differs from the field declaration order, so
     * callers must follow this signature.
     */
    public MessageActivityIntentCallback(MessageActivityViewModel messageActivityViewModel, Context context, int i) {
        this.kind = i;
        this.model = messageActivityViewModel;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        int i = this.kind;
        Context context = this.context;
        MessageActivityViewModel messageActivityViewModel = this.model;
        switch (i) {
            case 0:
                return MessageActivityViewModel.handleIntent(messageActivityViewModel, context, (Intent) arg);
            default:
                // Any kind other than 0 expects a boxed Integer and unboxes it here, so a null
                // argument throws NullPointerException.
                return MessageActivityViewModel.handleSelection(messageActivityViewModel, context, ((Integer) arg).intValue());
        }
    }
}
