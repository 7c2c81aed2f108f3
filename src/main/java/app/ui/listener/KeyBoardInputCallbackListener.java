package app.ui.listener;

/**
 * Listener of content committed by the keyboard into the message editor (MessageContentEditView's
 * setOnKeyBoardInputCallbackListener / getKeyBoardInputCallbackListener); nothing calls a member of it.
 */
public interface KeyBoardInputCallbackListener {
}
