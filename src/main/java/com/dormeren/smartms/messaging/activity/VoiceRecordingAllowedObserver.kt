/*
 * Reacts to each new value of whether voice recording is allowed. Every value is logged. When
 * recording is not allowed, the message container stops recording and its current text and
 * attachment go to the view model as a draft for this conversation.
 */
package com.dormeren.smartms.messaging.activity

import logging.LogHelper
import android.util.Pair
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

internal class VoiceRecordingAllowedObserver(private val activity: BaseMessageActivity) {
    suspend operator fun invoke(isVoiceRecordingAllowed: Boolean) {
        LogHelper.logValue("isVoiceRecordingAllowed: ", isVoiceRecordingAllowed, STWLoggerHelper.LOGGER,
                Pair.create("BaseMessageActivity", "initViewObservers"), "CONTACT")
        // An allowed value only logs; nothing is restarted.
        if (!isVoiceRecordingAllowed) {
            with(activity) {
                // Recording stops first, so the text and attachment read for the draft are those
                // left after stopping.
                mBinding.messageContainer.stopRecording()
                mViewModel.handleDraftMessage(this, mConversationId, mBinding.messageContainer.textToSend, mBinding.messageContainer.attachment)
            }
        }
    }
}
