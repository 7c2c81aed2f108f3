/*
 * Routes a three-argument callback to one of two bodies chosen by kind: kind 0 sends the
 * notification popup's current message and drops it from the popup list, and kind 1 opens
 * ExternalDBActivity for an ExternalWidget with the token, template id and inputs passed in.
 * target is cast to whatever that kind needs, so a target of the wrong type throws when invoked.
 */
package app.callbacks

import android.app.Activity
import android.content.Intent
import android.util.Pair
import android.view.View
import android.widget.Toast
import app.dispatch3.DispatchLambda
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ExternalItem
import com.dormeren.smartms.mybusiness.activity.ExternalDBActivity
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity
import form.widget.ExternalWidget

// Three-argument callback whose body is chosen by kind.
class MultiTargetCallback(val target : Any?, val kind : Int) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Unit = when(kind) { 
        0 -> {
            val text = p1 as String?
            val attachment = p2 as Attachment?
            val afterSend = p3 as Boolean?
            val activity = target as NotificationMessagePopupActivity
			STWLoggerHelper.LOGGER.i(Pair.create("NotificationMessagePopupActivity", "onSend"), "MESSAGE", "Send message button is pressed")
			val stwMessagesApiPtr = STWMessagesApi
			// The draft is saved first with null text and the outgoing attachment, then the
			// message goes to the current thread, whose id is passed as a string.
			stwMessagesApiPtr.handleDraftMessage(activity, activity.currentThreadId, null, attachment, false, null)
			stwMessagesApiPtr.sendMessage(activity, text, attachment, activity.currentThreadId.toString()) { DispatchLambda(9, activity, afterSend).invoke(this) }
			// The current message is removed and the list refreshed right after sendMessage
			// returns, not from its completion lambda, which only runs DispatchLambda 9 with
			// afterSend.
			activity.messages.removeAt(activity.currentPosition)
			activity.refreshMessages(true)
			Unit
        }
        1 -> {
            val token = p1 as String
            val templateUUID = p2 as String
            val inputs = p3 as String
            val widget = target as ExternalWidget
			val intent = Intent(widget.activity, ExternalDBActivity::class.java)
			val item = widget.item
			intent.putExtra("title", item.label)
			intent.putExtra("widget_uuid", (item as ExternalItem).uuid)
			intent.putExtra("mode", item.mode)
			intent.putExtra("url", item.url)
			intent.putExtra("token", token)
			intent.putExtra("inputs", inputs)
			intent.putExtra("template_UUID", templateUUID)
			intent.addFlags(268435456)
			val activity = widget.activity
			// A null activity skips the launch, but the search button is still re-enabled and the
			// item listener dismissed.
			if (activity != null) activity.startActivity(intent)
			widget.searchButton.isEnabled = true
			val itemListener = widget.mItemListener
			if (itemListener != null) itemListener.dismiss()
			Unit
        }
        // Kinds 2 and the else branch (the contact toggles of MBContactSelectionActivity and
        // MBGroupSelectionActivity) had no creator (creators use 0 and 1; both screens toggle
        // contacts themselves) and read members those screens do not have.
        else -> throw IllegalArgumentException("MultiTargetCallback kind $kind")
    }
}
