/*
 * Turns a single integer into a no-argument Kotlin function that returns the result of one of
 * twenty-four static calls on the messaging view models and their nested helper classes. Only kind
 * is captured, so two instances with the same kind behave identically, and the target is chosen
 * when invoke runs, not when the object is built. Kinds 0 through 8 reach nested helper classes, 9
 * through 14 reach BaseMessagingViewModel, 15 through 22 reach MessageActivityViewModel, and every
 * other value reaches ThreadViewModel.threadEffect.
 */
package com.dormeren.smartms.messaging.viewmodel;

public final class ConversationActionSupplier implements kotlin.jvm.functions.Function0 {
    // Selects which target invoke() dispatches to.
    public final int kind;

    public ConversationActionSupplier(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The numbering is positional and callers pass bare integers, so inserting or reordering a
        // case changes which target every existing caller gets.
        switch (this.kind) {
            case 0:
                return BaseMessagingViewModel$onAddAdminToConversationConfirmed$4.addAdminEffect();
            case 1:
                return BaseMessagingViewModel$onCloseGroupConversationConfirmed$1.closeGroupEffect();
            case 2:
                return BaseMessagingViewModel$onExitConversationConfirmed$1$1.exitConversationEffect();
            case 3:
                return BaseMessagingViewModel$onExitConversationConfirmed$1$1.exitConversationResultEffect();
            case 4:
                return MessageActivityViewModel$removeAdminFromConversation$2.removeAdminErrorEffect();
            case 5:
                return MessageActivityViewModel$removeGroupFromConversation$3.removeGroupErrorEffect();
            case 6:
                return MessageActivityViewModel$removeMemberFromConversation$2.removeMemberErrorEffect();
            case 7:
                return ThreadViewModel$onConfirmDeleteConversationDialogButtonClicked$1.networkConnectivityErrorEffect();
            case 8:
                return ThreadViewModel$onDeleteConversation$1.conversationDeletionSuccessEffect();
            case 9:
                return BaseMessagingViewModel.emptyEffect();
            case 10:
                return BaseMessagingViewModel.pendingEffect();
            case 11:
                return BaseMessagingViewModel.idleEffect();
            case 12:
                return BaseMessagingViewModel.dismissEffect();
            case 13:
                return BaseMessagingViewModel.refreshEffect();
            case 14:
                return BaseMessagingViewModel.resetEffect();
            case 15:
                return MessageActivityViewModel.createRemoveGroupError();
            case 16:
                return MessageActivityViewModel.removeGroupErrorEffect();
            case 17:
                return MessageActivityViewModel.removeAdminErrorEffect();
            case 18:
                return MessageActivityViewModel.createRemoveAdminError();
            case 19:
                return MessageActivityViewModel.removeMemberErrorEffect();
            case 20:
                return MessageActivityViewModel.createRemoveMemberError();
            case 21:
                return MessageActivityViewModel.noOpRecipientDetails();
            case 22:
                return MessageActivityViewModel.createAddAdminErrorEvent();
            // Kind 23 and any out-of-range value, such as -1 or 99, land here instead of throwing.
            default:
                return ThreadViewModel.threadEffect();
        }
    }
}
