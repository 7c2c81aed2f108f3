/*
 * Forwards a dialog button click to a static handler, passing the item and host captured at
 * construction along with the dialog and the button index. Selectors 0 and 1 expect a List item
 * and a ListConversationByGroupActivityKt host. Any other value expects a
 * MessagingActivityUIEffect item and a BaseMessageActivity host.
 */
package com.dormeren.smartms.messaging.activity;

import android.content.DialogInterface;

import com.dormeren.smartms.messaging.viewmodel.MessagingUIEffect;
import com.dormeren.smartms.ui.activity.BaseActivity;

import java.util.List;

// Routes a dialog button click, with its captured item, to the matching handler, chosen by selector.
public final class ConversationDialogClickListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final Object item;
    public final BaseActivity host;
    public ConversationDialogClickListener(Object item, BaseActivity host, int selector) {
        this.selector = selector;
        this.item = item;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int selector = this.selector;
        if (selector == 0) {
            // The dialog and button index i reach each handler unchanged, after the captured item
            // and host.
            ListConversationByGroupActivityKt.onJoinCallOptionSelected((List) this.item, (ListConversationByGroupActivityKt) this.host, dialogInterface, i);
        } else if (selector == 1) {
            ListConversationByGroupActivityKt.onConversationOptionSelected((List) this.item, (ListConversationByGroupActivityKt) this.host, dialogInterface, i);
        } else {
            BaseMessageActivity$initViewObservers$3.onEffectDialogClick((MessagingUIEffect.MessagingActivityUIEffect) this.item, (BaseMessageActivity) this.host, dialogInterface, i);
        }
    }
}
