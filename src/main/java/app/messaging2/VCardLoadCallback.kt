package app.messaging2

import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.VCardAttachment
import com.dormeren.smartms.ui.activity.VCardContactDetailsActivity

/**
 * The vCard attachment VCardContactDetailsActivity asked STWAttachmentManager.loadVcardAttachment
 * for: stored on the activity, which then shows the contact. A load error does nothing.
 * (Kind 3 of CallbackDispatcher.)
 */
class VCardLoadCallback(@JvmField val target: VCardContactDetailsActivity) : IAttachmentLoaderCallback {

    override fun onComplete(baseAttachment: BaseAttachment?) {
        target.attachment = baseAttachment as VCardAttachment?
        target.populateViews()
    }

    override fun onError(error: MessagingError?) {
    }
}
