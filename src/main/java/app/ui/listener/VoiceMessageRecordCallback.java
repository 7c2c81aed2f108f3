package app.ui.listener;

/**
 * Callback of a voice message recorded from the message editor (MessageContentEditView's
 * setVoiceMessageRecordCallback / getVoiceMessageVoipButtonCallback); nothing calls a member of it.
 */
public interface VoiceMessageRecordCallback {
}
