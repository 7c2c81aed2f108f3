/*
 * Dialog click listener that sends a click to one of twelve MessageUtil handlers chosen by mode.
 * They cover confirming or cancelling removal of members, admins or a group, admin assignment,
 * closing a group, leaving and exiting a conversation. Each handler gets the same callback plus
 * the dialog and the item index.
 */
package com.dormeren.smartms.messaging.util;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class MessageActionClickListener implements DialogInterface.OnClickListener {
    public final Function1 callback;
    // Selects which MessageUtil handler receives the click
    public final int mode;

    /**
     * Mode is not range-checked here: 0 through 10 each have a case and any other value falls to
     * the default.
     */
    public MessageActionClickListener(int mode, Function1 callback) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                MessageUtil.onRemoveMemberOk(callback, dialogInterface, i);
                break;
            case 1:
                MessageUtil.onRemoveGroupOk(callback, dialogInterface, i);
                break;
            case 2:
                MessageUtil.onRemoveGroupCancelled(callback, dialogInterface, i);
                break;
            case 3:
                MessageUtil.onAssignAdminOk(callback, dialogInterface, i);
                break;
            case 4:
                MessageUtil.onAssignAdminCancelled(callback, dialogInterface, i);
                break;
            case 5:
                MessageUtil.onCloseGroupOk(callback, dialogInterface, i);
                break;
            case 6:
                MessageUtil.onCloseGroupCancelled(callback, dialogInterface, i);
                break;
            case 7:
                MessageUtil.onRemoveMemberCancelled(callback, dialogInterface, i);
                break;
            case 8:
                MessageUtil.onRemoveAdminOk(callback, dialogInterface, i);
                break;
            case 9:
                MessageUtil.onRemoveAdminCancelled(callback, dialogInterface, i);
                break;
            case 10:
                MessageUtil.onLeaveOptionsCancelled(callback, dialogInterface, i);
                break;
            // The default branch covers every mode outside 0 to 10, for example 11 or -1, and
            // treats it as cancelling the exit from a conversation.
            default:
                MessageUtil.onExitConversationCancelled(callback, dialogInterface, i);
                break;
        }
    }
}
