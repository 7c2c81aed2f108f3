/*
 * Shows the media, document and link attachments of one conversation through ConversationMediaView
 * and lets the user select and delete them. onCreate reads the thread id from the intent,
 * registers the activity as a conversation observer and hands the id to the view; an intent
 * without extras closes the activity instead. After each selection change, mode switch, message
 * update or deletion, invalidateOptionsMenu rebuilds the menu. The rebuild sets delete visibility,
 * the select-all box and the title from the selected sub tab's pair of item count and selected
 * count. In mode 0 the first delete tap switches the view to mode 1, and a later tap opens a
 * confirmation dialog built with the selected attachment ids. Back in mode 1 returns to mode 0
 * instead of closing, and onDestroy unregisters the observer and releases the dialog, the
 * attachment cache and the loader.
 */
package com.dormeren.smartms.ui.activity

import com.dormeren.smartms.R

import androidx.appcompat.content.res.AppCompatResources
import app.dispatch3.DialogClickListener
import app.dispatch3.DialogClickListener2
import app.util.StringUtils
import app.camera.ui.CallbackClickListener
import app.callbacks.BackButtonClickListener
import app.callbacks.BackPressedHandler
import app.callbacks.SwitchedFunction
import dialogs.DialogHelper
import app.callback.SwitchCallbackAdapter
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.IConversationObservable
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api.messaging.item.DeliveryReport
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.ui.view.conversationMedia.ConversationMediaView
import media.AttachmentCache
import events.MainEvent
import android.app.AlertDialog

class ConversationMediaActivity : BaseActivity(), IConversationObservable {
    private var toolbar: Toolbar? = null
    /**
     * The delete confirmation last opened, kept so it can be closed when the selection drops to
     * zero, before a new one replaces it, and in onDestroy.
     */
    private var dialog: AlertDialog? = null

    var conversationMediaView: ConversationMediaView? = null
    /**
     * Conversation id from the intent; it stays null when initResolver finishes early, which
     * onCreate and onDestroy both check.
     */
    private var threadId: String? = null

    /**
     * Set on every onCreateOptionsMenu; its action view is cast to CheckBox. It is null until the
     * menu has been created at least once.
     */
    private var selectAllItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_media)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.run {
            setHomeAsUpIndicator(
                AppCompatResources.getDrawable(
                    this@ConversationMediaActivity,
                    R.drawable.ic_cancel_left
                )
            )
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.media_attachments_act_title)
        }


        conversationMediaView = findViewById(R.id.conversation_media_view)

        // Must run before the threadId check below, since it is the only place threadId is
        // assigned.
        initResolver()

        // threadId is set only by initResolver; if the intent had no extras it called finish() and
        // returned, leaving threadId null, so setup stops here and the activity closes.
        if (threadId == null) return
        // The view needs the thread id before it can load that conversation's attachments.
        conversationMediaView!!.currentThreadId = threadId!!

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        toolbar!!.setNavigationOnClickListener(BackButtonClickListener(this))

        conversationMediaView?.conferenceListener = SwitchCallbackAdapter(this, 14)

        // This listener is set to null again in onDestroy.
        conversationMediaView?.modeListener = SwitchedFunction(this, 0)
    }

    /**
     * Reads the "current_thread_id" extra and subscribes to that conversation's events; onDestroy
     * undoes the subscription for the same id.
     */
    private fun initResolver() {
        if (intent == null || intent.extras == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ConversationMediaActivity", "initResolver"),
                "MESSAGE",
                "intent is null"
            )
            finish()
            return
        }

        threadId = intent.extras!!.getString("current_thread_id")

        STWMessagingManager.getInstance().registerToConversation(threadId!!, this)
    }

    /**
     * Runs again on each invalidateOptionsMenu. Example: mode 1 with 5 items and 3 selected on the
     * current tab gives a visible, enabled delete item, an unchecked select-all box, and the
     * plural title for 3.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_media_attachments, menu)

        selectAllItem = menu.findItem(R.id.miSelectAll)
        val cbSelectAll = selectAllItem?.actionView as CheckBox
        // The checkbox is the item's action view, so its clicks are wired here directly rather
        // than left to the menu item.
        cbSelectAll.setOnClickListener(CallbackClickListener(this, 9))

        if (conversationMediaView != null) {
            // Select-all is offered only while the view is in mode 1.
            selectAllItem?.isVisible = conversationMediaView!!.mode == 1
        }

        val delItem = menu.findItem(R.id.miDelete)
        val countItemsAndCountSelected = refreshAllCheckBox()
        // Without the view the menu is left as inflated and the counts are not used.
        if (conversationMediaView == null) {
            return true
        }

        // A null pair comes from a missing view or a sub tab other than 0, 1 or 2; delete is then
        // hidden and the default title restored.
        if (countItemsAndCountSelected == null) {
            delItem.isVisible = false
            supportActionBar!!.setTitle(R.string.media_attachments_act_title)
            return true
        }

        // Delete shows whenever the current tab has any items, in either mode.
        delItem.isVisible = countItemsAndCountSelected.first > 0

        // In mode 0 nothing is selected yet, so the default title stays and the checkbox state is
        // left untouched.
        if (conversationMediaView!!.mode == 0) {
            supportActionBar!!.setTitle(R.string.media_attachments_act_title)
            return true
        }

        // Checked only when every item is selected: 5 of 5 checks it, 3 of 5 does not, and 0 of 0
        // stays unchecked because of the first test.
        cbSelectAll.isChecked =
            countItemsAndCountSelected.first > 0 && countItemsAndCountSelected.first == countItemsAndCountSelected.second

        // With nothing selected the title is blanked and delete disabled, and an open confirmation
        // is closed because there is nothing left to delete.
        if (countItemsAndCountSelected.second != null && countItemsAndCountSelected.second == 0) {
            delItem.isEnabled = false
            supportActionBar!!.setTitle("")

            dialog?.takeIf { it.isShowing }?.dismiss()
        } else {
            delItem.isEnabled = true
            supportActionBar!!.setTitle(
                resources.getQuantityString(R.plurals.attachment_selected_title, countItemsAndCountSelected.second!!, countItemsAndCountSelected.second!!)
            )
        }

        return true
    }

    /**
     * Picks the (item count, selected count) pair of the active sub tab: 0 is media, 1 docs, 2
     * links, and any other value yields null.
     */
    private fun refreshAllCheckBox(): Pair<Int, Int?>? {
        if (conversationMediaView == null) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ConversationMediaActivity", "refreshAllCheckBox"),
                "MESSAGE", "mConversationMediaView is null"
            )
            return null
        }
        return when (conversationMediaView!!.subTabSelected) {
            0 -> conversationMediaView!!.mediaCountItemsAndCountSelected
            1 -> conversationMediaView!!.docsCountItemsAndCountSelected
            2 -> conversationMediaView!!.linksCountItemsAndCountSelected
            else -> null
        }
    }


    /**
     * Delete acts in two steps: in mode 0 it only enters mode 1 and disables itself; in mode 1 it
     * asks for confirmation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.miDelete) {
            if (conversationMediaView != null) {
                if (conversationMediaView!!.mode == 0) {
                    conversationMediaView!!.mode = 1
                    selectAllItem!!.isVisible = true
                    item.isEnabled = false
                } else {
                    showDialogDelete()
                }
            }
        } else if (item.itemId == R.id.miSelectAll) {
            // The checkbox state is read after the click, so the view copies it to every item; the
            // menu is then rebuilt so the title and delete state follow the new count.
            val cbSelectAll = selectAllItem!!.actionView as CheckBox
            conversationMediaView?.setAllChecked(cbSelectAll.isChecked)
            invalidateOptionsMenu()
        }

        // Handled items are also passed to the superclass, so its result is what the framework
        // receives.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the confirmation for the active sub tab, using that tab's selected list and its own
     * plural message resource.
     */
    private fun showDialogDelete() {
        val attachmentBases: List<BaseAttachment?>?
        val messageTitle: String?
        if (conversationMediaView == null) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ConversationMediaActivity", "showDialogDelete"),
                "MESSAGE",
                "mConversationMediaView is null"
            )
            return
        }
        when (conversationMediaView!!.subTabSelected) {
            0 -> {
                attachmentBases = conversationMediaView!!.mediaAttachmentsSelected
                // The list size chooses the plural form, and an empty string is passed as the
                // format argument.
                messageTitle = resources.getQuantityString(
                    R.plurals.media_attachments_delete_msg,
                    attachmentBases?.size ?: 0, "")
            }

            1 -> {
                attachmentBases = conversationMediaView!!.docsAttachmentsSelected
                messageTitle = resources.getQuantityString(
                    R.plurals.docs_attachments_delete_msg,
                    attachmentBases?.size ?: 0, "")
            }

            2 -> {
                attachmentBases = conversationMediaView!!.linksAttachmentsSelected
                messageTitle = resources.getQuantityString(
                    R.plurals.links_attachments_delete_msg,
                    attachmentBases?.size ?: 0, "")
            }

            else -> {
                // An unknown sub tab leaves both null, so no dialog is shown.
                attachmentBases = null
                messageTitle = null
            }
        }
        // A null or empty selection opens no dialog; null entries in the list are dropped before
        // their ids are collected.
        attachmentBases?.takeUnless { it.isNullOrEmpty() }?.let { list ->
            val attachmentIds = list.filterNotNull().map { it.attachmentId }
            // Any dialog still showing is closed first, so the field always refers to the only
            // open confirmation.
            dialog?.takeIf { it.isShowing }?.dismiss()
            dialog = DialogHelper.showAlertDialog(
                this,
                getString(R.string.delete_attachment),
                messageTitle,
                R.string.delete, R.string.cancel, 0, true,
                DialogClickListener(2, this, attachmentIds),
                DialogClickListener2(4)
            )
        }
    }


    ////////////////////////////////////////////////
    // Activity lifecycle
    ///////////////////////////////////////////////

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        STWLoggerHelper.LOGGER.d(
            Pair.create("ConversationMediaActivity", "onActivityResult"), "ATTACHMENT",
            "requestCode = $requestCode, resultCode = $resultCode"
        )

        // Only this result code reloads the list and rebuilds the menu; any other result is just
        // logged.
        if (resultCode == 1819) {
            conversationMediaView?.refreshAttachmentList()
            invalidateOptionsMenu()
        }
    }

    override fun onDestroy() {
        // Unregisters only when initResolver got past its early return, which is the only case in
        // which it registered.
        if (threadId != null) {
            STWMessagingManager.getInstance()
                .unregisterToConversation(threadId!!, this)
        }
        // The dialog is dismissed and the reference dropped so it does not outlive the activity.
        dialog?.run {
            dismiss()
            dialog = null
        }
        AttachmentCache.getInstance().clear()
        supportLoaderManager.destroyLoader(17)
        conversationMediaView?.modeListener = null
        super.onDestroy()
    }

    /**
     * Created when the activity is constructed, so it already exists when onCreate registers it
     * with the dispatcher.
     */
    val backPressedCallback = BackPressedHandler(this, 0)

    internal fun backPressed() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ConversationMediaActivity", "backPressed"),
            "MESSAGE",
            "Back button is pressed"
        )
        // In mode 1 the first back leaves mode 1 and rebuilds the menu; only a back press in mode
        // 0, or with no view, closes the activity.
        if (conversationMediaView != null && conversationMediaView!!.mode == 1) {
            conversationMediaView!!.mode = 0
            invalidateOptionsMenu()
            return
        }
        finish()
    }

    /**
     * Both ids must be present in the inflated layout, since each lookup is asserted non-null.
     */
    override fun sidePaddingViews(): List<View> {
        return listOf(
            findViewById<View>(R.id.conversation_media_view)!!,
            findViewById<View>(R.id.toolbar)!!
        )
    }


    /////////////////////////////////////////////////////////////
    // IConversationObservable events
    /////////////////////////////////////////////////////////////
    override fun onNewMessageReceived(
        conversationId: String,
        message: BaseMessage,
        InternationalNumber: String,
        isSpecialConversationList: Boolean
    ) {
    }

    /**
     * Of the conversation events, only onMessageUpdated, onMessageDeleted and
     * onDeleteConversationReceived act; the rest leave the media list unchanged.
     */
    override fun onMessageListReceived(conversationId: String) {}

    override fun onConversationListReceived() {}

    override fun onInvitationReceived(
        conversationId: String,
        msisdnList: List<String>?,
        invitationDate: List<Long>?,
        internationalNumberSender: String
    ) {
    }

    override fun onInvitationCompleted(
        conversationId: String,
        msisdnList: List<String>?,
        invitationDate: List<Long>?
    ) {
    }

    override fun onInvitationFailed(conversationId: String) {}

    override fun onRemoveFromConversationCompleted(conversationId: String) {}

    override fun onRemoveFromConversationFailed(conversationId: String) {}

    override fun onCloseConversationCompleted(conversationId: String) {}

    override fun onCloseConversationFailed(conversationId: String) {}

    override fun onCloseConversationReceived(conversationId: String, internationalNumber: String) {}

    override fun onRemoveFromConversationReceived(
        conversationId: String,
        adminMsisdn: String,
        removedMsisdnList: List<String>?,
        remainingMembers: List<String>?
    ) {
    }

    override fun onAckMessageReceived(
        internationalPhoneNumber: String,
        messageIdList: List<String>
    ) {
    }

    override fun onMessageUpdated(conversationId: String, messageId: String) {
        // Empty ids are ignored; otherwise only updates to this activity's own conversation reload
        // the list.
        if (StringUtils.isEmpty(conversationId)) return
        if (threadId == conversationId && conversationMediaView != null) {
            conversationMediaView!!.refreshAttachmentList()
            invalidateOptionsMenu()
        }
    }

    override fun onMessageSendingInProgress(conversationId: String, messageId: String) {}


    override fun onConversationNameChanged(
        conversationId: String,
        oldConversationName: String,
        newConversationName: String
    ) {
    }

    override fun onDeliveryReport(
        conversationId: String,
        messageId: String,
        deliveryReport: DeliveryReport
    ) {
    }

    override fun onMessageDeleted(
        conversationId: String,
        deletedMessage: BaseMessage,
        deletedMessages: Int
    ) {
        // Any deletion in this conversation can remove attachments, so the list and the selection
        // counts in the menu are recomputed.
        if (threadId == conversationId && conversationMediaView != null) {
            conversationMediaView!!.refreshAttachmentList()
            invalidateOptionsMenu()
        }
    }

    override fun onDeleteConversationReceived(conversationId: String) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ConversationMediaActivity", "onDeleteConversationReceived"), "MESSAGE",
            "conversationId = $conversationId"
        )
        // The screen closes when its own conversation is deleted, since there is nothing left to
        // show.
        if (!StringUtils.isEmpty(conversationId) && threadId == conversationId) {
            finish()
        }
    }

    override fun onLeaveConversationReceived(
        conversationId: String,
        internationalNumber: String
    ) {
    }

    override fun onLeaveConversationCompleted(conversationId: String) {}

    override fun onLeaveConversationFailed(conversationId: String) {}

    override fun onVoiceMessagePlayedReceived(messageIdList: List<String>) {}

    override fun onMessageFail(conversationId: String, messageId: String, error: Int) {}

    override fun onMessageReadReceipt(
        internationalPhoneNumber: String,
        messageIdList: List<String>
    ) {
    }

    override fun onMainEventReceived(mainEvent: MainEvent) {}


    override fun onMessageDelivered(conversationId: String, messageId: String) {}
    override fun onAdministratorsRemoved(
        conversationId: String,
        removedAdminMsisdnList: List<String>,
        administratorMsisdn: String
    ) {
    }

    override fun onNewAdministratorsAssigned(
        conversationId: String,
        assignedAdminMsisdnList: List<String>,
        administratorMsisdn: String
    ) {
    }

    override fun onMessageDeletionPeriodicallyTaskFinished() {}

    override fun onAssignRegularAdminsCompleted(conversationId: String, msisds: List<String>) {}

    override fun onAssignRegularAdminsFailed(conversationId: String, msisds: List<String>) {}

    override fun onRemoveRegularAdminsCompleted(conversationId: String, msisds: List<String>) {}

    override fun onRemoveRegularAdminsFailed(conversationId: String, msisds: List<String>) {}

    override fun getActivityType(): Int = 43


    override fun onMessageReadReceived(
        msisdnList: List<String?>?,
        messageIdList: List<String?>?
    ) {
    }

    companion object {
        /** The state before any: what a dialog's click reads (forcing the class to load) before it closes. */
        @JvmField
        val INITIAL_STATE = 0
    }
}
