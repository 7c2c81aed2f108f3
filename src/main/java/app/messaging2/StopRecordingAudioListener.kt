package app.messaging2

import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api.messaging.STWAudioAttachmentListener
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment
import com.dormeren.smartms.ui.view.message.MessageContentEditView

/**
 * Recording stopped by MessageContentEditView: the clip becomes the view's attachment; a failure
 * changes nothing. (Kind 19 of CallbackDispatcher.)
 */
class StopRecordingAudioListener(@JvmField val target: MessageContentEditView) : STWAudioAttachmentListener<MessagingError> {

    override fun onComplete(attachment: AudioClipAttachment?) {
        // A null clip leaves the current attachment unchanged.
        if (attachment != null) {
            target.setAttachment(attachment)
        }
    }

    override fun onError(error: MessagingError) {
    }
}
