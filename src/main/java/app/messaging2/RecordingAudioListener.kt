package app.messaging2

import android.view.View
import app.ui.listener.RecordingCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api.messaging.STWAudioAttachmentListener
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment

/**
 * Voice-message recording started by RecordingCallback: the finished clip goes to the message
 * edit view; a failure puts the edit view back (text field shown, slider hidden, popup dismissed).
 * (Kind 18 of CallbackDispatcher.)
 */
class RecordingAudioListener(@JvmField val target: RecordingCallback) : STWAudioAttachmentListener<MessagingError> {

    override fun onComplete(attachment: AudioClipAttachment?) {
        target.parent.onAudioRecordFinished(attachment)
    }

    override fun onError(error: MessagingError) {
        target.parent.getEditTextContainer().setVisibility(View.VISIBLE)
        target.parent.getTopSliderLayout().setVisibility(View.INVISIBLE)
        // The popup may be absent, so it is dismissed only when present.
        if (target.parent.getCustomButtonPopup() != null) {
            target.parent.getCustomButtonPopup()
                .dismiss()
        }
        target.parent.checkSendEnable()
        target.parent.getVoiceMessageVoipButtonCallback()
    }
}
