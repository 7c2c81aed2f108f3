/*
 * Stores two untyped values and a kind. On invoke it casts them to the types the chosen target
 * needs and calls a static method on a messaging view model or one of its nested helpers. The
 * meaning and type of first and second change with kind, so the creator must pair them with the
 * right kind; a mismatch fails only at invoke, with ClassCastException.
 */
package com.dormeren.smartms.messaging.viewmodel;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;

import java.util.ArrayList;
import java.util.List;

public final class ParameterizedActionFunction implements kotlin.jvm.functions.Function0 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    public final Object first;
    public final Object second;

    public ParameterizedActionFunction(int i, Object first, Object second) {
        this.kind = i;
        this.first = first;
        this.second = second;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // For kind 0, first is the result handler and second is the source URI string, but
                // the callee takes them in the opposite order: string first, then handler.
                kotlin.jvm.functions.Function1 resultHandler = (kotlin.jvm.functions.Function1) this.first;
                String sourceUriString = (String) this.second;
                return BaseMessagingViewModel$retrieveOtherAttachmentFromUri$3.retrieveOtherAttachment(sourceUriString, resultHandler);
            case 1:
                return MessageActivityViewModel$isSelectionModeEnabledFlow$1.unregisterSelectionModeCallback((MessageActivityViewModel) this.first, (MessageActivityViewModel$isSelectionModeEnabledFlow$1$callback$1) this.second);
            case 2:
                return ThreadViewModel$onConfirmDeleteConversationDialogButtonClicked$1.deleteConversationCallback((ThreadViewModel) this.first, (Integer) this.second);
            case 3:
                return CreateConversationViewModel$createConversation$1$1.invokeDialogCallback((kotlin.jvm.functions.Function1) this.first, (Integer) this.second);
            case 4:
                return MessageActivityViewModel.createContactOptionsEffect((Pair) this.first, (STWContact) this.second);
            case 5:
                return ThreadViewModel.optionsEffect((Pair) this.first, (ArrayList) this.second);
            // Kind 6 also passes second before first: the String is held in second and the list in
            // first.
            case 6: {
                List list = (List) this.first;
                return ThreadViewModel.textListEffect((String) this.second, list);
            }
            // The default branch casts first to ArrayList, so for kind 7 and any unlisted value
            // first must be an ArrayList, while second may be any List.
            default: {
                List list = (List) this.second;
                return ThreadViewModel.mergedListEffect((ArrayList) this.first, list);
            }
        }
    }
}
