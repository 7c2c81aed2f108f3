/*
 * Forwards a dialog click, with the dialog and the clicked index, to one of four option handlers,
 * passing along data kept at construction. Codes 0 to 2 expect a List and the thread fragment,
 * while any other code expects a recipient-list UI effect and the base recipient-list fragment.
 */
package com.dormeren.smartms.messaging.fragment;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.dormeren.smartms.messaging.viewmodel.MessagingUIEffect;

import java.util.List;

public final class ThreadDialogClickListener implements android.content.DialogInterface.OnClickListener {

    public final int type;
    public final Object data;
    public final Fragment fragment;

    public ThreadDialogClickListener(Object data, Fragment fragment, int i) {
        this.type = i;
        this.data = data;
        this.fragment = fragment;
    }

    /**
     * The dialog and the index are forwarded unchanged, together with the stored data.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Codes 0, 1 and 2 select the call, join-call and conversation option handlers
        // respectively.
        switch (this.type) {
            case 0:
                ThreadFragmentKt.onCallOptionSelected((List) this.data, (ThreadFragmentKt) this.fragment, dialogInterface, i);
                return;
            case 1:
                ThreadFragmentKt.onJoinCallOptionSelected((List) this.data, (ThreadFragmentKt) this.fragment, dialogInterface, i);
                return;
            case 2:
                ThreadFragmentKt.onConversationOptionSelected((List) this.data, (ThreadFragmentKt) this.fragment, dialogInterface, i);
                return;
            default:
                BaseConversationRecipientListFragment$initEvents$6.onContactOptionSelected((MessagingUIEffect.ConversationRecipientListUIEffect) this.data, (BaseConversationRecipientListFragment) this.fragment, dialogInterface, i);
                return;
        }
    }
}
