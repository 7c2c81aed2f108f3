/*
 * Forwards a dialog button click to one of two handlers on
 * ListConversationByGroupActivityKt$initObservers$1. Each handler receives the captured kt object,
 * the dialog and the button index.
 */
package com.dormeren.smartms.messaging.activity;

import android.content.DialogInterface;

// Routes the delete dialog's buttons to their handlers, chosen by selector.
public final class ListConversationDialogClickListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final ListConversationByGroupActivityKt kt;

    public ListConversationDialogClickListener(ListConversationByGroupActivityKt listConversationByGroupActivityKt, int i) {
        this.selector = i;
        this.kt = listConversationByGroupActivityKt;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Selector 0 picks onDeleteConfirmed, and every other value picks onDeleteCancelled. An
        // instance for the cancel path therefore works with any non-zero selector.
        if (this.selector != 0) {
            ListConversationByGroupActivityKt$initObservers$1.onDeleteCancelled(this.kt, dialogInterface, i);
        } else {
            ListConversationByGroupActivityKt$initObservers$1.onDeleteConfirmed(this.kt, dialogInterface, i);
        }
    }
}
