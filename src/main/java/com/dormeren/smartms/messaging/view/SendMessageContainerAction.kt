/*
 * Callbacks a message compose container calls for attachment, send, text, audio and voicemail
 * preview, recording and forward actions.
 */
package com.dormeren.smartms.messaging.view

import com.dormeren.smartms.ui.view.attachment.AudioPlayerView
import com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView

interface SendMessageContainerAction {
	fun removeAttachmentClicked()
	fun addAttachmentClicked()
	fun sendMessageClicked()
	/**
	 * The Boolean tells Android whether the long click was consumed.
	 */
	fun onSendButtonLongClicked(): Boolean
	fun setTextToSend(text: String)
	fun handleAudioPlayerView(audioPlayerView: AudioPlayerView)
	fun handleVoiceMailPlayerView(voicemailPlayerPreview: VoicemailPlayerView)
	fun onRecordStarted()
	fun onRecordStopped()

	fun performForward()
	fun cancelForward()
}
