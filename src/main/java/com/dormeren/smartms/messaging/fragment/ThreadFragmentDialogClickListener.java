/*
 * Serves as either button of the delete-conversation dialog: type 0 confirms and any other code
 * cancels. Each forwards the dialog and the clicked button index to the thread fragment.
 */
package com.dormeren.smartms.messaging.fragment;

import android.content.DialogInterface;

public final class ThreadFragmentDialogClickListener implements android.content.DialogInterface.OnClickListener {

    public final int type;
    public final ThreadFragmentKt threadFragment;

    public ThreadFragmentDialogClickListener(ThreadFragmentKt threadFragmentKt, int i) {
        this.type = i;
        this.threadFragment = threadFragmentKt;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The stored type code alone decides between confirm and cancel; the button index is only
        // passed through.
        switch (this.type) {
            case 0:
                ThreadFragmentKt.onDeleteConversationConfirmed(this.threadFragment, dialogInterface, i);
                return;
            default:
                ThreadFragmentKt.onDeleteConversationCancelled(this.threadFragment, dialogInterface, i);
                return;
        }
    }
}
