package app.process3

import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.data.item.BaseAttachment

/**
 * The IAttachmentLoaderCallback ImageAttachmentLoader hands STWAttachmentManager.loadImageAttachment
 * for the camera picture of the image editor: the loaded attachment goes to [onAttachment]
 * (ImageEditResultHandler type 1, "onSetAttachment", which also dismisses the progress dialog); a
 * load error only runs [onFailed] (ImageEditFinishHandler type 0, which dismisses the dialog).
 */
class ImageLoadCallback(
    @JvmField val onFailed: () -> Any?,
    @JvmField val onAttachment: (Any?) -> Any?
) : IAttachmentLoaderCallback {

    override fun onComplete(baseAttachment: BaseAttachment?) {
        onAttachment(baseAttachment)
    }

    override fun onError(error: MessagingError?) {
        onFailed()
    }
}
