package com.dormeren.smartms.messaging.activity

import android.content.Intent
import com.dormeren.smartms.lib.alfresco.util.AlfrescoIntentUtil
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.MessageActivityBinding
import app.map2.MapLocation
import app.util.DateUtils2
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.fragment.ConversationRecipientListFragment
import com.dormeren.smartms.messaging.model.FloatingButtonModel
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import com.dormeren.smartms.messaging.usecase.MessageUseCase
import com.dormeren.smartms.messaging.util.MessageListItems
import com.dormeren.smartms.messaging.view.BaseMessageActionBarView
import com.dormeren.smartms.messaging.view.MessageActionBarView
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import com.dormeren.smartms.messaging.viewmodel.MessagingEvent
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.activity.MainActivity
import events.MainEvent
import java.util.Date
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Base of the conversation screen: it owns the binding, the view model, the paged message list
 * and its scroll and insert observers, the back handling and the send path. Subclasses add the
 * send view container, the action bar and the floating push button.
 */
abstract class BaseMessageActivity : BaseActivity() {

    lateinit var mBinding: MessageActivityBinding
    val mViewModel: MessageActivityViewModel by viewModels<MessageActivityViewModel> { MessageActivityViewModel.factory }
    var mMessagePagedAdapter: MessagePagedAdapter? = null
    var mMessageActionBarView: MessageActionBarView? = null
    var mConversationRecipientListFragment: ConversationRecipientListFragment? = null

    /** The thread id of the open conversation, from the "conversation_id" extra. */
    var mConversationId: Int = 0
    var mNeedBackToMainActivity = false
    var mForwardedText: String? = null
    var mForwardedAttachmentId: Int? = null
    var mSharedContent: String? = null
    var mSharedAttachmentUri: Uri? = null

    /** True while the newest message is scrolled out of sight, so the jump-to-end button shows. */
    val mShowLastItemObservable = ObservableBoolean(false)
    var newMessageSent = false
    var newMessageReceived = false
    private var firstLoadRequested = false

    /** Enabled by BackPressCallbackEnableUpdater only when back needs more than a plain finish. */
    val onBackInvokedCallback = BackPressedCallback(this)

    abstract fun showLeaveNewGroupConversationDialog(positiveClick: () -> Unit)
    abstract fun initSendViewContainer()
    abstract fun initializeCustomActionBar()
    abstract fun refreshFloatingPushButton(floatingButtonModel: FloatingButtonModel?)

    /** Type 18 is the conversation screen (NotificationActivity routes type 18 here). */
    override fun getActivityType(): Int = 18

    override fun onMainEventReceived(mainEvent: MainEvent) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_message_kt)
        mBinding.lifecycleOwner = this
        onBackPressedDispatcher.addCallback(this, onBackInvokedCallback)
        initResolver()
        initializeCustomActionBar()
        initView()
        initSendViewContainer()
        // The conversation's messaging events mark the next insertion as received or sent (MessageItemsObserver
        // scrolls to it); a conversation deleted or auto-deleted closes the screen.
        mViewModel.subscriberForMessagingEvent(this, this, { newMessageReceived = true }, { newMessageSent = true }, { finish() })
        // Conference links tapped in the messages open through this activity (progress and error dialogs).
        mViewModel.setMeetingRoomCallback(app.jitsi.OpenRoomHandler(this))
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { BackPressCallbackEnableUpdater(this@BaseMessageActivity)(this) }
                launch { mViewModel.isAudioRecordingAllowed().collect { VoiceRecordingAllowedObserver(this@BaseMessageActivity)(it) } }
                launch { mViewModel.getFloatingButtonModel().collect { refreshFloatingPushButton(it) } }
                launch { mViewModel.getUiEffect().collect { handleMessagingEffect(it) } }
                launch { mViewModel.getMessageListItems().collectLatest { submitMessageListItems(it) } }
            }
        }
    }

    /** Sets up the message list: newest message at the bottom, read from the end of the list. */
    open fun initView() {
        val adapter = MessagePagedAdapter(mViewModel, true, intent.extras?.get("search_message_id") as? Int)
        adapter.registerAdapterDataObserver(MessageItemsObserver(adapter, this))
        mMessagePagedAdapter = adapter
        val recyclerView = mBinding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(MessageScrollListener(recyclerView, this))
    }

    /** The view model's pages of messages (MessagesByConversationLoader) go to the message list. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun submitMessageListItems(items: Any?) {
        (items as? PagingData<MessageListItems>)?.let { mMessagePagedAdapter?.submitData(it) }
    }

    /** Reads the conversation to open from the intent and starts following it. */
    open fun initResolver() {
        val extras = intent.extras
        mConversationId = extras?.getInt("conversation_id") ?: 0
        mNeedBackToMainActivity = extras?.getBoolean("need_back_to_main_activity", false) ?: false
        // OpenMessageUseCase puts these keys even when their values are null.
        val searchPosition = extras?.get("search_message_position") as? Int
        val searchMessageId = extras?.get("search_message_id") as? Int
        mViewModel.getConversation(this, lifecycle, mConversationId) { conversation ->
            onConversationChanged(this, searchPosition, searchMessageId, conversation)
        }
        // The participants (members and groups, admins) follow the database into the participants screen.
        mViewModel.getMembersOfConversation(this, lifecycle, mConversationId) { members ->
            mConversationRecipientListFragment?.onMemberAndGroupListChanged(members)
        }
        mViewModel.getAdminsOfConversation(this, lifecycle, mConversationId) { admins ->
            mConversationRecipientListFragment?.onAdminListChanged(admins)
        }
    }

    fun sendMessage(text: String?, attachment: Attachment?, isPttRecord: Boolean) {
        newMessageSent = true
        mViewModel.sendMessage(this, mConversationId, text, attachment, isPttRecord, object : CompletionCallback {
            override fun completion(messageId: Int?) {
                STWLoggerHelper.LOGGER.d(Pair.create("BaseMessageActivity", "sendMessage"), "MESSAGE", "message sent, id = $messageId")
            }

            override fun error(error: MessagingError) {
                newMessageSent = false
                STWLoggerHelper.LOGGER.w(Pair.create("BaseMessageActivity", "sendMessage"), "MESSAGE", "message not sent: $error")
            }
        }) {}
    }

    fun onSendMessageRequested(text: String, isPttRecord: Boolean, attachment: Attachment?) =
        sendMessage(text, attachment, isPttRecord)

    /** The attachment picked for the send view's add button; the type picks the picker. */
    fun addAttachment(type: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseMessageActivity", "addAttachment"), "MESSAGE", "add attachment of type $type")
        mViewModel.disableSelectionMode()
        // The numbers are those SendMessageContainerView's popup passes for each of its icons.
        when (type) {
            0 -> MessageUseCase.chooseAttachmentImage(this, mediaPickerLauncher, galleryResultLauncher, mPermissionRequest)
            1 -> MessageUseCase.chooseAttachmentVideo(
                this, mediaPickerLauncher, galleryResultLauncher, mPermissionRequest,
                { activity -> mViewModel.canOpenCamera(activity) }, { activity -> mViewModel.getVideoMaxSize(activity) }
            )
            2 -> MessageUseCase.chooseAttachmentContact(this)
            3 -> MessageUseCase.chooseAttachmentCalendar(this)
            4 -> MessageUseCase.chooseAttachmentLocation(this)
            5 -> MessageUseCase.chooseAttachmentDocument(this, galleryResultLauncher, mPermissionRequest)
        }
    }

    /** A picked or captured attachment becomes the send view's attachment. */
    private fun setPickedAttachment(attachment: Attachment?) {
        if (attachment != null) mBinding.messageContainer.setAttachment(attachment)
    }

    /** Files chosen in the system gallery or file browser (requestOpenGallery) come back here. */
    val galleryResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            mViewModel.retrieveAttachmentFromData(this, result.data, { setPickedAttachment(it) }, { uri -> handleMediaPickerResult(uri) })
        }
    }

    /**
     * Results of the pickers that start with a request code: location map (1), calendar (2),
     * photo camera (3), video camera (6), contact card (10), participants (1822) and the Alfresco
     * entry's document (1845).
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            1 -> {
                val location = data?.extras?.getParcelable<MapLocation>("attachment_location") ?: return
                setPickedAttachment(
                    Attachment.Location(null, location.latitude, location.longitude, location.accuracy.toFloat(), location.address)
                )
            }
            2 -> mViewModel.retrieveCalendarFromData(this, data) { setPickedAttachment(it) }
            3 -> mViewModel.retrieveImageUriFromData(this, data) { uri -> if (uri != null) handleMediaPickerResult(uri) }
            6 -> mViewModel.retrieveVideoFromData(data) { setPickedAttachment(it) }
            10 -> mViewModel.retrieveContactFromData(this, data) { setPickedAttachment(it) }
            // The document picked from the attachment choices' Alfresco entry, as a file browser's answer.
            AlfrescoIntentUtil.REQUEST_CODE_ALFRESCO_FILE ->
                mViewModel.retrieveAttachmentFromData(this, data, { setPickedAttachment(it) }, { uri -> handleMediaPickerResult(uri) })
            // The participants' picker (OpenSelectedContact): the contacts picked are invited to the conversation,
            // whose members are then read again (their flow reads the database once).
            1822 -> data?.getParcelableArrayListExtra<STWContact>("selected_contacts")?.let {
                mViewModel.inviteParticipants(this, mConversationId, it) { invited ->
                    if (invited) mViewModel.getMembersOfConversation(this, lifecycle, mConversationId) { members ->
                        mConversationRecipientListFragment?.onMemberAndGroupListChanged(members)
                    }
                }
            }
        }
    }

    /** Content committed by the keyboard (image, GIF) becomes the send view's attachment. */
    fun onKeyBoardCommit(uri: Uri?, mimeType: String) {
        mViewModel.retrieveOtherAttachmentFromUri(this, uri, mimeType, { attachment ->
            if (attachment != null) mBinding.messageContainer.setAttachment(attachment)
        })
    }

    override fun handleMediaPickerResult(selectedMedia: Uri?) {
        mViewModel.retrieveOtherAttachmentFromUri(this, selectedMedia, null, { attachment ->
            if (attachment != null) mBinding.messageContainer.setAttachment(attachment)
        })
    }

    /** Opens the conversation picker for the text and attachment kept in mForwarded*. */
    fun selectContactOrConversationToForward() {
        val intent = Intent(this, SelectedConversationActivity::class.java)
        mForwardedText?.let { intent.putExtra("forwarded_message", it) }
        mForwardedAttachmentId?.let { intent.putExtra("forwarded_attachment_id", it) }
        forwardResultLauncher.launch(intent)
    }

    /** The conversations picked to forward to (SelectedConversationActivity's result) get the kept text and attachment. */
    val forwardResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val conversationIds = result.data?.getIntegerArrayListExtra("selected_conversations")
        if (result.resultCode == RESULT_OK && !conversationIds.isNullOrEmpty()) {
            ConversationUseCase.sendToConversations(this, conversationIds, mForwardedText, mForwardedAttachmentId)
        }
    }

    fun showRecipientList() {
        val fragment = mConversationRecipientListFragment ?: return
        supportFragmentManager.beginTransaction().replace(mBinding.overlayFrame.id, fragment).commit()
        mViewModel.updateIsConversationRecipientListFragmentVisible(true)
        // The header shows its edit-name button while the participants are shown.
        mMessageActionBarView?.setActionBarMode(BaseMessageActionBarView.MODE_EDIT)
    }

    fun hideRecipientList() {
        val fragment = mConversationRecipientListFragment ?: return
        supportFragmentManager.beginTransaction().remove(fragment).commit()
        mViewModel.updateIsConversationRecipientListFragmentVisible(false)
        mMessageActionBarView?.setActionBarMode(BaseMessageActionBarView.MODE_DISPLAY)
    }

    /** Loads the first page from the server, or the next older page when scrolled to the top. */
    fun loadMessages(firstLoad: Boolean) {
        val handleDownload: (String?, Boolean) -> Unit = { _, loading -> if (!loading) hideProgressBar() }
        if (firstLoad) mViewModel.tryFirstLoadMessagesFromServer(this, handleDownload)
        else mViewModel.tryToLoadMoreFromServerMessage(this, handleDownload)
    }

    /** Shows the date of the first visible message in the header while the list can scroll up. */
    fun handleDateHeader(firstVisiblePosition: Int, canScrollUp: Boolean) {
        val date = mMessagePagedAdapter?.getMessageDate(firstVisiblePosition)
        mBinding.subtitleText.visibility = if (canScrollUp && date != null) View.VISIBLE else View.GONE
        // serverdate is epoch milliseconds; shown as the list's date separators show it.
        if (date != null) mBinding.subtitleText.text = DateUtils2.formatRelativeDate(this, Date(date.toLong()))
    }

    /** The list is reversed, so position 0 is the newest message. */
    fun scrollToEnd() {
        mBinding.recyclerView.scrollToPosition(0)
        mShowLastItemObservable.set(false)
    }

    /**
     * An empty new group conversation asks before it is dropped; a screen opened from a
     * notification goes back to the main screen.
     */
    fun backPressed() {
        val conversation = mViewModel.getConversation()
        val adapter = mMessagePagedAdapter
        if (conversation != null && conversation.lastMessage == null && !conversation.hasMoreMessage &&
            adapter != null && adapter.itemCount == 0 && conversation.conversationType == 2
        ) {
            showLeaveNewGroupConversationDialog {
                mViewModel.deleteEmptyConversation(mConversationId)
                leaveConversation()
            }
        } else {
            leaveConversation()
        }
    }

    private fun leaveConversation() {
        if (mNeedBackToMainActivity) {
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
        finish()
    }

    companion object {
        @JvmStatic
        fun onConversationChanged(
            activity: BaseMessageActivity,
            searchPosition: Int?,
            searchMessageId: Int?,
            conversation: STWConversation?
        ) {
            if (conversation == null) {
                STWLoggerHelper.LOGGER.w(Pair.create("BaseMessageActivity", "onConversationChanged"), "MESSAGE", "conversation not found")
                return
            }
            STWLoggerHelper.LOGGER.d(Pair.create("BaseMessageActivity", "onConversationChanged"), "MESSAGE",
                "conversation ${conversation.threadId} changed, searched message = $searchMessageId")
            activity.mViewModel.setMSearchPosition(searchPosition)
            // The server is asked for the first page once, when the conversation first arrives.
            if (!activity.firstLoadRequested) {
                activity.firstLoadRequested = true
                activity.mViewModel.onEvent(MessagingEvent.OnReloadMessageList(searchPosition))
                activity.loadMessages(true)
            }
        }

        @JvmStatic
        fun noOpResultAction() {}

        @JvmStatic
        fun emptyGalleryAction() {}

        @JvmStatic
        fun createViewModelFactory(): ViewModelProvider.Factory = MessageActivityViewModel.factory
    }
}
