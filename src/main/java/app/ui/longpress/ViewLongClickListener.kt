/*
 * Routes a long press to behaviour chosen by the integer type given at construction, casting the
 * constructor's target view, not the view passed to onLongClick, to the class that type expects. A
 * type that does not match the target's class throws ClassCastException at press time. Most
 * branches only log and return false, leaving the press unconsumed. Type 6 returns whatever the
 * send container reports, and any unlisted type, including 1, is handled as a process item and
 * consumes the press.
 */
package app.ui.longpress

import android.util.Pair
import android.view.View
import app.util.DialogActionListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.view.SendMessageContainerView
import com.dormeren.smartms.mybusiness.form.widget.doodle.DoodleView
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView as MyBusinessProcessItemViewKt
import com.dormeren.smartms.ui.view.attachment.NewsAttachmentReceiveView
import com.dormeren.smartms.ui.view.attachment.NewsAttachmentSendView
import com.dormeren.smartms.ui.view.attachment.YoutubeAttachmentReceiveView
import com.dormeren.smartms.ui.view.attachment.YoutubeAttachmentSendView
import dialogs.DialogHelper

class ViewLongClickListener(val type: Int, private val target: View) : View.OnLongClickListener {

    override fun onLongClick(view: View) = when (type) {

        0 -> {
            (target as DoodleView).run doodle@{
                // Mode 3 or a null context skips the dialog entirely, and the branch still returns
                // false.
                if (mode != 3) context?.run {
                    // The entries of this array resource become the dialog's list items, copied
                    // into a new ArrayList. The choice goes to a DialogActionListener built with
                    // the doodle view and code 5.
                    val colorCodes = resources.getStringArray(2130903067)

                    // The options list is only offered in mode 1 when the flag is set
                    if (editImageHidden && mode == 1) DialogHelper.showListDialog(
                        this,
                        getString(2132018329),
                        ArrayList(listOf(*colorCodes)),
                        DialogActionListener(this@doodle, 5),
                        null
                    )
                }
            }
            // Returning false leaves the long press unconsumed, so the view's other handling still
            // runs.
            false
        }
        2 -> {
            (target as NewsAttachmentReceiveView).run {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("NewsAttachmentReceiveView", "initEvent"),
                    "ATTACHMENT",
                    "Title is long pressed"
                )
            }
            false
        }
        3 -> {
            (target as NewsAttachmentSendView).run {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("NewsAttachmentSendView", "initEvent"),
                    "ATTACHMENT",
                    "News Attachment title is long pressed"
                )
            }
            false
        }
        4 -> {
            (target as YoutubeAttachmentReceiveView).run {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("YoutubeAttachmentReceiveView", "initEvent"),
                    "ATTACHMENT",
                    "Youtube title is long pressed"
                )
            }
            false
        }
        5 -> {
            (target as YoutubeAttachmentSendView).run {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("YoutubeAttachmentSendView", "initEvent"),
                    "ATTACHMENT",
                    "Youtube Attachment Send title is pressed"
                )
            }
            false
        }
        // The send container's own return value decides whether the press is consumed.
        6 -> (target as SendMessageContainerView).onSendButtonLongClicked()
        else -> {
            (target as MyBusinessProcessItemViewKt).run {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MyBusinessProcessItemView", "initEvent"),
                    "MY_BUSINESS_PROCESS",
                    "Process Item is pressed (item long click)"
                )
                // A null listener is skipped silently, yet the press is still consumed below.
                onItemClickListener?.onChildItemLongClick(this)
            }
            true
        }
    }
}
