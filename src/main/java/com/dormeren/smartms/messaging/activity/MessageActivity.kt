/*
 * Runs a conversation screen on top of BaseMessageActivity by filling in its hooks: the send box,
 * the emergency header bar, the custom action bar with its recipient list, and the floating push
 * button. Content forwarded through the launching intent's extras is sent when initResolver runs:
 * a URI attachment behind a permission check, a stored attachment looked up by id, or plain text.
 * A coroutine started in onCreate passes attachment updates from the view model to the send box.
 * The selection-mode callback and the session listener are kept in fields so onDestroy can detach
 * them, and onDestroy also deletes the conversation if its adapter holds no items.
 */
package com.dormeren.smartms.messaging.activity

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.databinding.Observable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.util.FileUtil
import app.emergency.EmergencyBuilder
import app.emergency.EmergencyBuilderImpl
import com.dormeren.smartms.R
import com.dormeren.smartms.emergency.view.EmergencyHeaderBar
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.toAttachment
import com.dormeren.smartms.messaging.fragment.ConversationRecipientListFragment
import com.dormeren.smartms.messaging.model.FloatingButtonModel
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import com.dormeren.smartms.messaging.util.AttachmentUtilKt.askForPermissionByType
import com.dormeren.smartms.messaging.util.MessageUtil
import com.dormeren.smartms.messaging.view.MessageActionBarView
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class MessageActivity : BaseMessageActivity() {

    /**
     * Listener handed to the call manager when session events are unregistered.
     */
    private var mSessionParticipantEventListener: SessionParticipantEventListener? = null
    private var quitConversationDialog: AlertDialog? = null
    /**
     * Guards unregisterSessionEvents, so the call manager is asked to unregister only while this
     * is true; it is reset to false afterwards.
     */
    private var mIsCallEventRegistered = false
    /**
     * The one selection-mode callback attached to the view model, kept so it can be removed before
     * a new one is added and again in onDestroy.
     */
    private var mSelectionModeCallback: Observable.OnPropertyChangedCallback? = null

    override fun showLeaveNewGroupConversationDialog(positiveClick: () -> Unit) {
        // Shows the confirmation only when no dialog is held or the held one isn't showing; the
        // trailing lambda given to showConfirmationDialog runs positiveClick.
        if (quitConversationDialog == null || (quitConversationDialog != null && !quitConversationDialog!!.isShowing)) {
            MessageUtil.showConfirmationDialog(
                this,
                R.string.new_group_conversation_title,
                R.string.new_conversation_warning,
                R.string.leave_conversation_trash_group,
                R.string.cancel
            ) {
                positiveClick()
            }
        }
    }

    /**
     * Wires the send box to this activity through positional callbacks: sending, adding an
     * attachment, committing keyboard image content, forwarding, leaving selection mode, and
     * turning the call button off and on.
     */
    override fun initSendViewContainer() {
        mBinding.messageContainer.initView(
            this,
            mViewModel.conversation?.threadId,
            { sentMessageText, attachment, isPttRecord ->
                sendMessage(
                    sentMessageText,
                    attachment,
                    isPttRecord
                )
            },
            { attachment -> addAttachment(attachment) },
            { imageUri, imageMimeType -> onKeyBoardCommit(imageUri, imageMimeType) },
            {
                // The view model hands back the text and attachment id to forward. Both are stored
                // for the contact or conversation picker, which opens only when the text is
                // non-empty or the id is non-null. Size and limitation problems show alerts, and
                // email forwarding starts an email intent with subject, text and URIs.
                mViewModel.forwardMessageWithOnlyOneAttachment(
                    context = this,
                    openSelectContacts = { text, id ->
                        if (!text.isNullOrEmpty() || id != null) {
                            mForwardedText = text
                            mForwardedAttachmentId = id
                            selectContactOrConversationToForward()
                        }
                    },
                    showAlertSizeSelectedMessagesInvalid = {
                        MessageUtil.showMessagePopupAlert(
                            this,
                            R.string.file_too_large_title,
                            R.string.file_too_large_info
                        )
                    },
                    showAlertAttachmentLimitation = {
                        MessageUtil.showMessagePopupAlert(
                            this,
                            R.string.file_does_not_exist_title,
                            R.string.file_does_not_exist_info
                        )
                    },
                    openEmailIntent = { subject, text, uris ->
                        ConversationUseCase.startIntentForwardByEmail(
                            this,
                            subject,
                            text,
                            uris
                        )
                    }
                )
            },
            { mViewModel.disableSelectionMode() },
            { mViewModel.enableCallBtn(false) },
            { mViewModel.enableCallBtn(true) }
        )
        // Keeps the send view's forward mode in step with the view model's selection-mode flag.
        // A callback added by an earlier call is removed first, and the current one is removed in
        // onDestroy.
        mSelectionModeCallback?.let { mViewModel.isSelectionModeEnabled().removeOnPropertyChangedCallback(it) }
        val selectionModeCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Reads the flag when the change fires, so the send box follows whatever value the
                // observable holds at that moment.
                mBinding.messageContainer.isForwardMode(mViewModel.isSelectionModeEnabled().get())
            }
        }
        mSelectionModeCallback = selectionModeCallback
        mViewModel.isSelectionModeEnabled().addOnPropertyChangedCallback(selectionModeCallback)
    }

    override fun initView() {
        super.initView()
        // The header layout holds only the emergency bar; existing children are removed first so
        // repeated calls don't stack bars.
        val stwUIView: ViewGroup = mBinding.headerLayout
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "buildEmergencyCallButton"),
            "EMERGENCY",
            "init build emergency for the stwUI header bar"
        )
        val emergencyHeaderBar = EmergencyHeaderBar(this)
        stwUIView.removeAllViews()
        stwUIView.addView(emergencyHeaderBar)
        val emergencyBuilder: EmergencyBuilder = EmergencyBuilderImpl()
        emergencyBuilder.build(this, emergencyHeaderBar)
        // Stored in the inherited field so the builder stays reachable after this method returns.
        this.emergencyBuilder = emergencyBuilder
        // A slide of the emergency conversation's slide button stops its alert.
        mBinding.slideButton.setOnSlideEventListener(app.emergency2.EmergencySlideStopListener(mViewModel, this))
    }

    override fun initializeCustomActionBar() {
        // The two lambdas show and hide the recipient list, and the fragment is created here so it
        // exists before either runs.
        mMessageActionBarView = MessageActionBarView(this, null, mViewModel, this, {
            showRecipientList()
        }, {
            hideRecipientList()
        })
        mConversationRecipientListFragment = ConversationRecipientListFragment()
        mBinding.toolbar.addView(mMessageActionBarView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "onCreate"), TAG, "MessageActivity Created")
        lifecycleScope.launch {
            // Collection runs while the lifecycle is at least CREATED, which lasts until destroy,
            // so updates that arrive while paused or stopped still reach the send box; null
            // emissions are dropped.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                mViewModel.getUpdateAttachmentUi().filterNotNull().collect { onUpdateUi ->
                    if (onUpdateUi.isSettingsType) {
                        // Settings updates need both the attachment and the contact name,
                        // otherwise nothing changes, and the attachment must be an
                        // Attachment.Setting for the cast. Its title becomes the update-from
                        // string, a space and the name, so contact name N gives "<update-from
                        // text> N".
                        if (onUpdateUi.attachment != null && onUpdateUi.contactName != null) {
                            val setting = (onUpdateUi.attachment as Attachment.Setting).copy(
                                title = getString(R.string.conversation_update_from) + " " + onUpdateUi.contactName
                            )
                            updateAttachmentView(setting)
                        }
                    } else {
                        onUpdateUi.attachment?.let {
                            updateAttachmentView(it)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Session events and the selection callback are detached before super.onDestroy runs.
        unregisterSessionEvents()
        mSelectionModeCallback?.let { mViewModel.isSelectionModeEnabled().removeOnPropertyChangedCallback(it) }
        mSelectionModeCallback = null
        // A null adapter makes this comparison false, so the conversation is deleted only when an
        // adapter exists and holds zero items.
        if (mMessagePagedAdapter?.itemCount == 0) {
            mViewModel.deleteEmptyConversation(mConversationId)
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Stops any recording in progress when the screen leaves the foreground.
        mBinding.messageContainer.onRecordStopped()
    }

    override fun refreshFloatingPushButton(floatingButtonModel: FloatingButtonModel?) {
        initFloatingButtonVisibility(floatingButtonModel)
    }

    private fun initFloatingButtonVisibility(floatingButtonModel: FloatingButtonModel?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "initFloatingButtonVisibility"),
            "MESSAGE",
            " Floating Button Visibility , floatingButtonModel $floatingButtonModel"
        )
        // A null model hides the button with GONE, so it takes no space. A non-null model shows
        // it, binds its push-to-talk UI data to this lifecycle and attaches its click and touch
        // handlers.
        if (floatingButtonModel != null) {
            mBinding.pushButton.visibility = View.VISIBLE
            mBinding.pushButton.initialize(uiData = floatingButtonModel.pttUiData, lifecycleOwner = this)
            mBinding.pushButton.setUpListeners(
                floatingButtonModel.onClickInstantReplay,
                floatingButtonModel.onTouch
            )
        } else {
            mBinding.pushButton.visibility = View.GONE
        }
    }


    private fun unregisterSessionEvents() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "unregisterSessionEvents"),
            "VOIP|VOIP_Walkie_Talkie",
            "unregister for voip events:"
        )
        // Only the participant listener is passed; the other three slots are null. Clearing the
        // flag makes later calls do nothing.
        if (mIsCallEventRegistered) {
            STWCallManager.getInstance().unregisterForSessionEvents(
                null,
                null,
                mSessionParticipantEventListener,
                null
            )
            mIsCallEventRegistered = false
        }
    }

    override fun initResolver() {
        super.initResolver()
        intent.extras?.let { args ->
            when {
                args.containsKey("forwarded_attachment_uri") -> {
                    // The stored value must be a Uri, or the cast fails.
                    val attachmentUri = args.get("forwarded_attachment_uri") as Uri
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(CLASS_NAME, "initResolver"),
                        "MESSAGE",
                        "this conversation has forwarded attachment uri : $attachmentUri"
                    )
                    if (args.containsKey("forwarded_message")) {
                        STWLoggerHelper.LOGGER.v(
                            Pair.create(CLASS_NAME, "initResolver"),
                            "MESSAGE",
                            "this conversation has forwarded text : $mSharedContent"
                        )
                        mSharedContent = args.getString("forwarded_message")
                    }

                    mSharedAttachmentUri = attachmentUri
                    // The intent's MIME type is preferred; the type is worked out from the URI
                    // only when the intent carries none.
                    val attachmentType: String = intent.type
                        ?: FileUtil.getMimeType(this, mSharedAttachmentUri)
                    // Request code 1999 identifies this permission request. The attachment is read
                    // and sent only inside the granted callback, with any forwarded text as the
                    // message body.
                    askForPermissionByType(this, 1999, attachmentType) {

                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "initResolver"),
                            "MESSAGE",
                            "mSharedAttachmentUri = $mSharedAttachmentUri"
                        )
                        STWLoggerHelper.LOGGER.v(
                            Pair.create(CLASS_NAME, "initResolver"),
                            "MESSAGE",
                            "mSharedContent = $mSharedContent"
                        )
                        mViewModel.retrieveOtherAttachmentFromUri(
                            this,
                            mSharedAttachmentUri,
                            attachmentType,
                            {},
                            { attachment ->
                                sendMessage(
                                    mSharedContent,
                                    attachment,
                                    false
                                )
                            }
                        )
                    }
                }
                args.containsKey("forwarded_attachment_id") -> {
                    val attachmentId = args.getInt("forwarded_attachment_id")
                    val message = args.getString("forwarded_message")
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(CLASS_NAME, "initResolver"),
                        "MESSAGE",
                        "this conversation has a forwarded attachment id : $attachmentId"
                    )
                    mViewModel.retrieveAttachmentById(this, attachmentId) { attachment ->
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "initResolver"),
                            "MESSAGE",
                            "attachment: $attachment"
                        )
                        // With no forwarded text, whatever is in the send box is sent instead; a
                        // null attachment stays null through the safe call, so only text goes out.
                        sendMessage(
                            message ?: mBinding.messageContainer.textToSend,
                            attachment?.toAttachment(),
                            false
                        )
                    }
                }
                args.containsKey("forwarded_message") -> {
                    val message = args.getString("forwarded_message")
                    STWLoggerHelper.LOGGER.v(
                        Pair.create(CLASS_NAME, "initResolver"),
                        "MESSAGE",
                        "this conversation a has forwarded text : $message"
                    )
                    // Text-only forwarding sends at once, with no attachment and the recording
                    // flag false.
                    sendMessage(
                        message,
                        null,
                        false
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Public so the collector in onCreate, among other callers, can replace the attachment the
     * send box shows.
     */
    fun updateAttachmentView(attachment: Attachment) {
        mBinding.messageContainer.setAttachment(attachment)
    }

    /**
     * Returns the toolbar include's root and the toolbar, in that order, as the views that get
     * side padding.
     */
    override fun sidePaddingViews(): List<View> =
        arrayOf<View>(mBinding.toolbarInclude.root, mBinding.toolbar).asList()

    /**
     * Only the root's bottom padding changes; left, top and right keep their current values, so a
     * bottom of 300 lifts the whole layout above an input method 300 pixels tall.
     */
    override fun applyImePadding(bottom: Int) {
        mBinding.root.setPadding(
            mBinding.root.paddingLeft,
            mBinding.root.paddingTop,
            mBinding.root.paddingRight,
            bottom
        )
    }

    companion object {
        /**
         * Log tag for the creation log; CLASS_NAME names this class in the log pairs that use it.
         */
        const val TAG = "Message"
        const val CLASS_NAME = "MessageActivity"
    }
}
