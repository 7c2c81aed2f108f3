package com.dormeren.smartms.ui.activity

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.callback.SwitchCallbackAdapter
import app.callbacks.AttachmentClickHandler
import app.callbacks.AttachmentListener
import app.callbacks.DraftMessageCallback
import app.callbacks.MessagePagerAdapter
import app.callbacks.MessagePagerListener
import app.callbacks.MultiTargetAction
import app.callbacks.MultiTargetCallback
import app.callbacks.NotificationPopupCallback
import app.callbacks.NotificationPopupClickListener
import app.notification4.ConversationFetcher
import app.notification4.DraftMessageFetcher
import app.notification4.MessageFetcher
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.messaging.view.SendMessageContainerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Popup over other screens that pages through new messages (one page per message, opened from the
 * new-message notification with the message id in "data_base_message_notification"), shows the
 * sender of the current one and lets the user answer it or open its conversation.
 */
class NotificationMessagePopupActivity : AppCompatActivity() {
    /** The messages shown, one pager page each (mBaseMessageList). */
    @JvmField var messages: ArrayList<STWBaseMessage> = ArrayList()
    @JvmField var messageCount = 0
    @JvmField var currentPosition = 0
    /** Conversation of the message on screen (mCurrentThreadId). */
    @JvmField var currentThreadId: Int? = null
    /** Set once the user moves between pages: a message received later then keeps the page on screen. */
    @JvmField var keepCurrentPosition = false
    @JvmField val adapterListener: AttachmentListener = AttachmentClickHandler(this)
    lateinit var pagerAdapter: MessagePagerAdapter
    lateinit var viewPager: ViewPager
    lateinit var composerView: SendMessageContainerView
    lateinit var senderContainer: View
    lateinit var senderAvatar: ImageView
    lateinit var senderName: TextView
    lateinit var senderSubtitle: TextView
    lateinit var avatarBadge: View
    private lateinit var messageCounter: TextView
    private lateinit var mIconArrowLeft: View
    private lateinit var mIconArrowRight: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_message_popup)
        viewPager = findViewById(R.id.popup_view_pager)
        composerView = findViewById(R.id.popup_composer)
        senderContainer = findViewById(R.id.popup_sender_container)
        senderAvatar = findViewById(R.id.popup_sender_avatar)
        senderName = findViewById(R.id.popup_sender_name)
        senderSubtitle = findViewById(R.id.popup_sender_subtitle)
        avatarBadge = findViewById(R.id.popup_avatar_badge)
        messageCounter = findViewById(R.id.popup_message_counter)
        mIconArrowLeft = findViewById(R.id.popup_arrow_left)
        mIconArrowRight = findViewById(R.id.popup_arrow_right)
        mIconArrowLeft.setOnClickListener(NotificationPopupClickListener(this, 0))
        mIconArrowRight.setOnClickListener(NotificationPopupClickListener(this, 1))
        findViewById<View>(R.id.popup_close_button).setOnClickListener(NotificationPopupClickListener(this, 2))
        findViewById<View>(R.id.popup_view_button).setOnClickListener(NotificationPopupClickListener(this, 3))

        pagerAdapter = MessagePagerAdapter(supportFragmentManager, messages, adapterListener)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(MessagePagerListener(this))
        composerView.initView(this, currentThreadId, MultiTargetCallback(this, 0), null, null, null, null, null, null)
        // subscriberForMessagingEvent: unsubscribed with this activity's lifecycle
        STWMessagesApi.subscribeFor(
            this,
            arrayOf("message.received", "message.deleted", "conversation.name.changed",
                "message.deleted.for.everyone", "settings.ack.allow.changed", "conversation.deleted", "message.seen.sync"),
            SwitchCallbackAdapter(this, 18)
        )
        initResolver()
    }

    /** Loads the message named by the intent; NotificationPopupCallback kind 2 adds it or closes the popup. */
    private fun initResolver() {
        val extras = intent.extras
        if (extras == null || !extras.containsKey("data_base_message_notification")) {
            NotificationPopupCallback(this, 2).invoke(null)
            return
        }
        val messageId = extras.getInt("data_base_message_notification")
        val onResolved = NotificationPopupCallback(this, 2)
        lifecycleScope.launch(Dispatchers.IO) {
            MessageFetcher(messageId, this@NotificationMessagePopupActivity) { onResolved.invoke(it) }.fetch()
        }
    }

    /** Shows the list again after it changed: closes the popup once no message is left. */
    fun refreshMessages(smoothScroll: Boolean) {
        if (messages.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("NotificationMessagePopupActivity", "refreshMessages"), "MESSAGE", "no message left")
            finish()
            return
        }
        if (currentPosition >= messages.size) currentPosition = messages.size - 1
        if (currentPosition < 0) currentPosition = 0
        updateMessages()
        refreshPager()
        updateCurrentPage(smoothScroll)
        refreshSender(false)
        refreshActionButton()
    }

    /** Hands the current list to the pager; its pages are rebuilt. */
    fun updateMessages() {
        pagerAdapter.items = ArrayList(messages)
        pagerAdapter.notifyDataSetChanged()
    }

    fun refreshPager() {
        messageCount = messages.size
        updateCountView()
        updateNavigationViews()
    }

    fun updateCountView() {
        messageCounter.text = "${currentPosition + 1}/$messageCount"
    }

    /** The arrows only show when there is another message to go to. */
    fun updateNavigationViews() {
        val visibility = if (messageCount > 1) View.VISIBLE else View.INVISIBLE
        mIconArrowLeft.visibility = visibility
        mIconArrowRight.visibility = visibility
    }

    @JvmOverloads
    fun updateCurrentPage(smoothScroll: Boolean = false) {
        viewPager.setCurrentItem(currentPosition, smoothScroll)
    }

    /** Slides the new page in from the left (back) or the right (forward). */
    fun animatePage(back: Boolean) {
        val width = viewPager.width.toFloat()
        val animation = TranslateAnimation(if (back) -width else width, 0f, 0f, 0f)
        animation.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        viewPager.startAnimation(animation)
    }

    fun refreshCurrentMessage() {
        refreshSender(false)
        refreshActionButton()
    }

    /** Updates the header when the page shows another conversation, or always when reload is set. */
    fun refreshSender(reload: Boolean) {
        if (reloadConversation(reload)) updateToolbar()
    }

    /**
     * Follows the conversation of the message on screen: the composer is switched to it and gets its
     * draft. Returns whether the conversation changed or force is set.
     */
    fun reloadConversation(force: Boolean): Boolean {
        val threadId = messages.getOrNull(currentPosition)?.threadId
        val changed = threadId != currentThreadId
        if (changed) {
            currentThreadId = threadId
            composerView.updateConversation(threadId)
            loadDraft()
        }
        return changed || force
    }

    /** invalidateActionBar: NotificationPopupCallback's conversation kind fills the header. */
    fun updateToolbar() {
        val threadId = currentThreadId ?: return
        val onLoaded = NotificationPopupCallback(this, 3)
        lifecycleScope.launch(Dispatchers.IO) {
            ConversationFetcher(threadId, this@NotificationMessagePopupActivity) { if (it != null) onLoaded.invoke(it) }.fetch()
        }
    }

    /** The draft of the current conversation goes into the composer (onPostExecute). */
    private fun loadDraft() {
        val threadId = currentThreadId ?: return
        val onLoaded = NotificationPopupCallback(this, 0)
        lifecycleScope.launch(Dispatchers.IO) {
            DraftMessageFetcher(threadId, this@NotificationMessagePopupActivity) { onLoaded.invoke(it) }.fetch()
        }
    }

    fun refreshActionButton() {
        composerView.refreshAckButton()
    }

    /** Saves what the composer holds as the draft of the current conversation. */
    fun handleDraftMessage() {
        val threadId = currentThreadId ?: return
        val text = composerView.textToSend
        // Not tied to the lifecycle: the close button saves the draft and finishes at once.
        CoroutineScope(Dispatchers.IO).launch {
            DraftMessageFetcher(threadId, this@NotificationMessagePopupActivity) { draft ->
                if (draft != null) {
                    MultiTargetAction(this@NotificationMessagePopupActivity, text, 0, DraftMessageCallback()).invoke(draft)
                } else {
                    STWMessagesApi.handleDraftMessage(this@NotificationMessagePopupActivity, threadId, text,
                        composerView.attachment, false, DraftMessageCallback())
                }
            }.fetch()
        }
    }

    /** A message deleted elsewhere leaves the popup (NotificationPopupCallback kind 1). */
    fun removeMessage(messageId: Int) {
        val message = messages.firstOrNull { it.messageId == messageId } ?: return
        NotificationPopupCallback(this, 1).invoke(message)
    }
}
