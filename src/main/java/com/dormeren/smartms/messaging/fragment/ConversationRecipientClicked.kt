package com.dormeren.smartms.messaging.fragment

/**
 * Callbacks for the actions on a conversation's recipient screen, one method per button or view.
 */
interface ConversationRecipientClicked {

    /**
     * when user triggers the "exit conversation" action
     */
    fun onExitConversationButtonClicked()

    /**
     * when the user wants to close the conversation
     */
    fun onCloseConversationButtonClicked()

    /**
     * when the user wants to add contact to his contact list
     */
    fun onAddContactButtonClicked()

    /**
     * when the user wants to view all share Media of conversation
     */
    fun onAllMediaViewClicked()
}
