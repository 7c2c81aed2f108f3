/*
 * Maps a kind to one of ten static one-argument targets across the messaging view models, casting
 * invoke's argument to the type that target takes. Only kind is held, so one instance gives the
 * same dispatch on every call. The targets build effects, handle a deletion result or
 * delivery-report lists, create view models from a CreationExtras, or filter an STWEvent.
 */
package com.dormeren.smartms.messaging.viewmodel;

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;

import java.util.List;

public final class ValueDispatchFunction implements kotlin.jvm.functions.Function1 {
    // Selects which target invoke() dispatches to.
    public final int kind;

    public ValueDispatchFunction(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        int i = this.kind;
        switch (i) {
            case 0:
                // Kind 0 casts to Boolean without unboxing, so a null argument reaches
                // logDeletionResult as null instead of failing here.
                return MessageActivityViewModel$deleteEmptyConversation$1.logDeletionResult((Boolean) arg);
            case 1:
                return BaseMessagingViewModel.textEffect((String) arg);
            case 2:
                return BaseMessagingViewModel.conversationEffect((STWConversation) arg);
            case 3:
                return BaseMessagingViewModel.messageTextEffect((String) arg);
            case 4:
                return BaseMessagingViewModel.attachmentEffect((Attachment) arg);
            case 5:
                // Kinds 5 and 8 both accept a CreationExtras but build different view models, so swapping
                // them changes which model is created.
                return MessageActivityViewModel.createMessageActivityViewModel((androidx.lifecycle.viewmodel.CreationExtras) arg);
            case 6:
                return MessageDialogViewModel.deliveryReportsEffect((List) arg);
            case 7:
                // Kinds 6 and 7 both take a List: 6 passes it to deliveryReportsEffect and 7 to
                // sortDeliveryReportsByMessageId.
                return MessageDialogViewModel.sortDeliveryReportsByMessageId((List) arg);
            case 8:
                return ThreadViewModel.createThreadViewModel((androidx.lifecycle.viewmodel.CreationExtras) arg);
            // Kind 9 and any unlisted value treat the argument as an STWEvent.
            default:
                return ThreadViewModel.filterEvent((STWEvent) arg);
        }
    }
}
