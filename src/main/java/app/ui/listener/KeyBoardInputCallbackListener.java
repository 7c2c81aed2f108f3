package app.ui.listener;

import com.dormeren.smartms.ui.view.ContentCommitListener;

/**
 * Listener of content committed by the keyboard into the message editor (MessageContentEditView's
 * setOnKeyBoardInputCallbackListener / getKeyBoardInputCallbackListener); KeyboardImageListener hands it
 * the committed content.
 */
public interface KeyBoardInputCallbackListener extends ContentCommitListener {
}
