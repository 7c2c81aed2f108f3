/*
 * Implements a chat message composer: a text field, an optional attachment, a hold-to-record voice
 * button and an acknowledgement ("ack") toggle popup, all driven by observable fields bound into
 * an inflated layout. initView must be called first; it stores the activity and callbacks, binds
 * the observables and wires the editor, record button, ack popup and settings subscription. A
 * voice recording runs from the record view through STWAttachmentManager and ends as an
 * Attachment.AudioClip held in the composer, which is sent right away only when the record view
 * asks for it. Sending reads the current text and attachment, passes them with an ack flag to the
 * caller's callback, then clears the composer. The ack default comes from whether the messaging
 * API allows ack, filtered through MessageUtil, and is refreshed whenever a settings event
 * arrives.
 */
package com.dormeren.smartms.messaging.view

import app.attachment5.AttachmentSelectionListener
import app.attachment5.AttachmentSelectorPopupWindow
import app.attachment6.AttachmentAudioPlayer
import app.databinding.MessageComposerBinding
import app.databinding.ToggleBarBinding
import app.util.CommonUtil
import app.util.LanguageUtil
import app.util.Side
import util.setImeAndEdgeToEdgePadding
import util.setSideEdgeToEdgePadding
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.AttributeSet
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.api.messaging.STWAudioAttachmentListener
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessagingSettingsChanged
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment
import com.dormeren.smartms.messaging.util.MessageUtil
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView
import com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView
import record.RecordStartListener

/**
 * Receives the attachment popup's item clicks as AttachmentSelectionListener, and the layout's
 * button actions as SendMessageContainerAction once initView sets it as the binding's
 * actionListener.
 */
class SendMessageContainerView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs), AttachmentSelectionListener, SendMessageContainerAction {

    /**
     * Set only by initView; while null, hiding the keyboard on record start and the UI-thread
     * reset in resetView are skipped.
     */
    private var mActivity: Activity? = null

    private var mConversationId: Int? = null
    /**
     * Receives the composer text, the attachment (either may be null) and whether the message is
     * sent with ack.
     */
    private var mSendMessage: ((String?, Attachment?, Boolean) -> Unit)? = null
    /**
     * Receives the type picked in the attachment popup: 0 image, 1 video, 2 contact, 3 calendar, 4
     * location, 5 document.
     */
    private var mAddAttachment: ((type: Int) -> Unit)? = null
    private var mPerformForward: (() -> Unit)? = null
    private var mCancelForward: (() -> Unit)? = null
    private var mKeyboardCommit: ((uri: Uri?, Mime: String) -> Unit)? = null
    private var mAudioPlayerView: AudioPlayerView? = null
    private var mVoiceMailPlayerView: VoicemailPlayerView? = null
    /**
     * Created on the first addAttachmentClicked, so every other access checks isInitialized first.
     */
    private lateinit var mAttachmentSelectorPopupWindow: AttachmentSelectorPopupWindow
    private var mOnRecordStarted: (() -> Unit)? = null
    private var mOnRecordStopped: (() -> Unit)? = null
    val mIsTransferMode = ObservableBoolean(false)
    /**
     * Also read by the record button's can-record check, so disabling the composer blocks starting
     * a recording too.
     */
    val mIsEnabled = ObservableBoolean(true)
    /**
     * Default ack flag for the send button, derived from misMessageAckAllowed by MessageUtil; the
     * ack toggle sends the opposite value.
     */
    val mIsAckAllowEnabled = ObservableBoolean(false)
    /**
     * Seeded in initView from the messaging API and updated by settings events; bound as the ack
     * toggle's visibility.
     */
    private var misMessageAckAllowed = ObservableBoolean(false)
    private var mIsForwardMode = ObservableBoolean(false)
    private var mTextToSend = ObservableField("")
    private var mAttachmentToSend = ObservableField<Attachment?>()
    private var mAttachmentLayout = ObservableInt()
    /**
     * Replaced with a new PopupWindow each time showAckPopup runs.
     */
    private var mAckButtonPopup: PopupWindow? = null
    private var ackButtonBinding: ToggleBarBinding? = null
    /**
     * Inflated with attachToParent true, so the composer layout becomes this RelativeLayout's
     * child.
     */
    private val binding: MessageComposerBinding

    val textToSend: String?
        get() = mTextToSend.get()

    val attachment: Attachment?
        get() = mAttachmentToSend.get()

    init {
        binding = MessageComposerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    companion object {
        private const val CLASS_NAME = "SendMessageContainerView"
    }

    /**
     * Applies the edge-to-edge side padding to the composer views and the record button.
     */
    private fun applySideEdgePadding() {
        // Runs from initView and again from onConfigurationChanged, so padding is recomputed after
        // rotation.
        with(binding) {
            setSideEdgeToEdgePadding(rightContainer, messageBar, recordView, sendMessageRecordOkContainer)

            // In right-to-left locales the record button sits on the left, so its IME and edge
            // padding, plus 8 dp extra, goes on that side.
            val recordButtonSide = if (LanguageUtil.isRightToLeftLocale())
                Side.LEFT
            else
                Side.RIGHT

            recordButton.setImeAndEdgeToEdgePadding(
                side = recordButtonSide,
                extraPaddingDp = 8
            )
        }

    }

    private fun hideAckButtonPopup() {
        // Dismisses only a popup that exists and is showing; the instance is kept for later reuse
        // checks.
        if (mAckButtonPopup != null && mAckButtonPopup?.isShowing == true) mAckButtonPopup?.dismiss()
    }

    /**
     * Initializes the content editor with appropriate IME options and key listeners.
     */
    private fun initContentEditText() {
        with(binding) {
            messageEdit.imeOptions = EditorInfo.IME_ACTION_SEND
            // The keyboard's send action sends without ack and returns true to consume it; other
            // actions return false and keep default handling.
            messageEdit.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage(false)
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            // Rich content committed from the keyboard is forwarded with its URI and the first
            // MIME type of its description; null content info is ignored.
            messageEdit.setKeyBoardInputCallbackListener { inputContentInfo, _, _ ->
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "initContentEditText"), "CUSTOM_VIEW",
                    "KeyBoardInputCallbackListener uri : ${inputContentInfo?.contentUri}"
                )
                inputContentInfo?.let {
                    with(it.contentUri) {
                        mKeyboardCommit?.invoke(this, it.description.getMimeType(0))
                    }
                }

            }
        }
    }

    /**
     * Initializes the custom send button
     */
    private fun initCustomSendButton() {
        // Inflated without a parent because its root is later used as the content of the ack
        // PopupWindow.
        ackButtonBinding = ToggleBarBinding.inflate(LayoutInflater.from(context), null, false)
        ackButtonBinding?.let { binding ->
            binding.setIsEnabled(mIsAckAllowEnabled)
            binding.setIsVisible(misMessageAckAllowed)
            // The toggle sends with the inverse of the ack default, e.g. if ack is enabled by
            // default, tapping it sends without ack.
            binding.toggleButton.setOnClickListener { sendMessage(!mIsAckAllowEnabled.get()) }
        }
    }

    /*
    * Subscribes to the changes of the "allow ack" messaging setting
    **/
    private fun initEvent() {
        // Subscription follows the activity's lifecycle, so initView must have stored an activity
        // that is a LifecycleOwner before this runs.
        STWMessagesApi.subscribeFor(
            mActivity as LifecycleOwner, arrayOf(
                "settings.ack.allow.changed",
            ), { event ->
                val enabled = (event as MessagingSettingsChanged).enabled
                misMessageAckAllowed.set(enabled)
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "initView"),
                    "MESSAGE",
                    "subscribeForAllowAckChange : $misMessageAckAllowed"
                )
                // Recomputed on each event so the default ack flag and toggle state follow the new
                // setting.
                mIsAckAllowEnabled.set(
                    MessageUtil.isSendMessageWithAckEnabled(
                        context,
                        enabled
                    )
                )
            }
        )
    }

    private fun initRecordButton() {
        with(binding) {
            with(recordButton) {
                // The record button drives the record view; a long click opens the ack popup, and
                // recording may start only while mIsEnabled is true.
                setRecordView(binding.recordView)
                setOnLongClickRecordListener { onSendButtonLongClicked() }
                setCanRecordListener { mIsEnabled.get() }
            }
            recordView.setOnRecordListener(object : RecordStartListener {
                override fun onStart() {
                    onRecordStarted()
                    pauseAudioPlayer()
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(CLASS_NAME, "initRecordButton"),
                        "CUSTOM_VIEW",
                        "Start recording"
                    )
                    // Any typed text is cleared so the recording replaces it; the keyboard is
                    // hidden next.
                    setContent("")
                    mActivity?.let {
                        CommonUtil.hideKeyboard(it)
                    }
                    // If the manager completes recording on its own, the clip is attached at once;
                    // if starting fails, recording is force-stopped and the stop callback fires.
                    STWAttachmentManager.getInstance()
                        .startRecordingAudio(object :
                            STWAudioAttachmentListener<MessagingError> {

                            override fun onComplete(audioClipAttachment: AudioClipAttachment) {
                                forceStopRecording(audioClipAttachment)
                            }

                            override fun onError(error: MessagingError) {
                                STWLoggerHelper.LOGGER.e(
                                    Pair.create(CLASS_NAME, "startRecordingAudio"),
                                    "MESSAGE",
                                    "start recording is NOK :: ${error.message}"
                                )
                                forceStopRecording(null)
                                onRecordStopped()
                            }
                        })
                    // The slide-to-send container is shown only when ack is not the default; the
                    // same ack flag enables the record view's OK send option.
                    sendMessageRecordOkContainer.visibility =
                        if (mIsAckAllowEnabled.get()) View.INVISIBLE else View.VISIBLE
                    leftContainer.visibility = View.GONE
                    recordView.run {
                        setTopSlideLayout(sendMessageRecordOkContainer)
                        setTopSliderOkView(replyText)
                        setOkSendOptionEnabled(this@SendMessageContainerView.context, mIsAckAllowEnabled.get())
                    }
                    // In toggle mode the record button sends without ack.
                    recordButton.setToggleModeCallback {
                        sendMessage(false)
                    }
                }

                // Cancelling leaves no attachment and only restores the normal composer layout.
                override fun onCancel() {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(CLASS_NAME, "initRecordButton"),
                        "CUSTOM_VIEW",
                        "cancel recording"
                    )
                    onRecordStopped()
                    sendMessageRecordOkContainer.visibility = View.INVISIBLE
                    leftContainer.visibility = View.VISIBLE
                }

                // The clip is attached only if the recording lasted at least one second: 800 ms
                // gives 800/1000 = 0 and is dropped, 2500 ms gives 2 and is kept; shouldSend sends
                // in either case.
                override fun onFinish(
                    recordTime: Long,
                    withAck: Boolean,
                    shouldSend: Boolean
                ) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(CLASS_NAME, "initRecordButton"),
                        "CUSTOM_VIEW",
                        "finish recording"
                    )
                    // setAudioClipAttachment invokes onRecordStopped again, so the caller's stop
                    // callback can fire more than once per recording.
                    onRecordStopped()
                    sendMessageRecordOkContainer.visibility = View.INVISIBLE
                    leftContainer.visibility = View.VISIBLE
                    STWAttachmentManager.getInstance()
                        .stopRecordingAudio(object : STWAudioAttachmentListener<MessagingError> {
                            override fun onComplete(audioClipAttachment: AudioClipAttachment) {
                                if (recordTime.toInt() / 1000 >= 1) {
                                    setAudioClipAttachment(audioClipAttachment)
                                }
                                if (shouldSend) sendMessage(withAck)
                            }

                            // A failed stop is only logged; no attachment is set and nothing is
                            // sent.
                            override fun onError(error: MessagingError) {
                                STWLoggerHelper.LOGGER.e(
                                    Pair.create(CLASS_NAME, "stopRecordingAudio"),
                                    "MESSAGE",
                                    "stop recording is NOK :: ${error.message}"
                                )
                            }
                        })
                }
            })

        }
    }

    /**
     * Set the clip for the view to be visible out of parent view bounds
     * @param currentView the current view
     */
    private fun setClip(currentView: View) {
        // Walks up the parent chain turning off child and padding clipping so the view can draw
        // outside its parents; a detached view returns at once, which is why it runs from
        // onAttachedToWindow.
        if (currentView.parent == null) return
        when (currentView) {
            is ViewGroup -> {
                currentView.clipChildren = false
                currentView.clipToPadding = false
            }
        }
        // Recursion ends at the top, where the parent is no longer a View.
        if (currentView.parent is View) setClip(currentView.parent as View)
    }

    /**
     * showAckPopup
     * @param context current context
     * @param point set x and y position
     */
    private fun showAckPopup(context: Context, point: Point) {
        // A fresh popup is built on each call using the ack toggle layout created in
        // initCustomSendButton.
        mAckButtonPopup = PopupWindow(context).apply { contentView = ackButtonBinding?.root }
        mAckButtonPopup?.run {
            isTouchable = true
        }
        mAckButtonPopup?.isOutsideTouchable = true
        // Offsets place the popup relative to the container: with a 200 px container, a 40 px wide
        // and 50 px high emoji icon, offsetX = 200 + 50 - 40 = 210 and offsetY = 50 * 1.2 = 60.
        val offsetX = binding.leftContainer.width + 50 - binding.emojiIcon.width
        val offsetY = (binding.emojiIcon.height * 1.2).toInt()

        // Clear popup background
        mAckButtonPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "showPopup"),
            "MESSAGE",
            "px =" + point.x + " , py =" + point.y
                    + " , OFFSET_X = " + offsetX + " , OFFSET_Y = " + offsetY
        )
        // With TOP or END gravity in right-to-left locales, x is measured from the window's right
        // edge instead of the left.
        mAckButtonPopup?.showAtLocation(
            binding.leftContainer, if (LanguageUtil.isRightToLeftLocale()) Gravity.TOP or Gravity.END else Gravity.NO_GRAVITY,
            point.x + offsetX,
            point.y - offsetY
        )
    }


    /**
     * Shows the ack send popup at the location of the send button container.
     * **/
    private fun showAckSendButton() {
        // Window coordinates of the left container are the anchor point for the ack popup.
        val location = IntArray(2)
        binding.leftContainer.getLocationInWindow(location)
        showAckPopup(context, Point(location[0], location[1]))
    }

    /**
     * Displays the [AttachmentSelectorPopupWindow] popup near the attachment icon.
     */
    private fun showAttachmentPopupView(context: Context) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "showAttachmentPopupView"),
            "CUSTOM_VIEW",
            "Show FooterAttachmentsView popup"
        )
        // Width is set to match parent before each show.
        mAttachmentSelectorPopupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        mAttachmentSelectorPopupWindow.showAnimated(binding.attachIcon)
    }

    /**
     * Only one attachment may be composed at a time; a second add shows a toast and returns before
     * any popup is created.
     */
    override fun addAttachmentClicked() {
        if (mAttachmentToSend.get() != null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(CLASS_NAME, "addAttachmentClicked"),
                "MESSAGE",
                "Add new attachment while composer already contain an attachment"
            )
            Toast.makeText(
                context,
                2132019503,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (!::mAttachmentSelectorPopupWindow.isInitialized) {
            mAttachmentSelectorPopupWindow = AttachmentSelectorPopupWindow(context)
            mAttachmentSelectorPopupWindow.listener = this
        }

        // A second tap on the attach icon closes an open popup instead of reopening it.
        if (mAttachmentSelectorPopupWindow.isShowing) {
            hideAttachmentPopupWindow()
        } else {
            showAttachmentPopupView(context)
        }
    }

    override fun cancelForward() {
        mCancelForward?.invoke()
    }

    /**
     * Cancels any recording, then clears attachment and text; the attachment is cleared first, so
     * setContent here has no Link attachment to drop.
     */
    fun deleteAttachment() {
        binding.recordView.cancelRecording()
        setAttachment(null)
        setContent("")
    }

    /**
     * this method to force stop recording
     * */
    fun forceStopRecording(audioClipAttachment: AudioClipAttachment?) {
        with(binding) {
            recordView.hideViews(true)
            sendMessageRecordOkContainer.visibility = View.INVISIBLE
            leftContainer.visibility = View.VISIBLE
            if (audioClipAttachment != null) {
                setAudioClipAttachment(audioClipAttachment)
            } else {
                STWAttachmentManager.getInstance().stopRecordingAudio(object :
                    STWAudioAttachmentListener<MessagingError> {
                    override fun onComplete(audioClipAttachment: AudioClipAttachment) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(CLASS_NAME, "forceStopRecording"),
                            "MESSAGE",
                            "stop recording is OK "
                        )
                        setAudioClipAttachment(audioClipAttachment)
                    }

                    override fun onError(error: MessagingError) {
                        STWLoggerHelper.LOGGER.e(
                            Pair.create(CLASS_NAME, "forceStopRecording"),
                            "MESSAGE",
                            "stop recording is NOK :: ${error.message}"
                        )

                    }
                })
            }
        }

    }

    /**
     * Kept so its clip's playback can be stopped when the audio attachment is removed or sent.
     */
    override fun handleAudioPlayerView(audioPlayerView: AudioPlayerView) {
        mAudioPlayerView = audioPlayerView
    }

    override fun handleVoiceMailPlayerView(voicemailPlayerPreview: VoicemailPlayerView) {
        mVoiceMailPlayerView = voicemailPlayerPreview
    }

    /**
     * Hides a previously visible [AttachmentSelectorPopupWindow] popup.
     */
    fun hideAttachmentPopupWindow() {
        // Safe to call before the popup exists or while it is hidden.
        if (::mAttachmentSelectorPopupWindow.isInitialized && mAttachmentSelectorPopupWindow.isShowing) {
            mAttachmentSelectorPopupWindow.dismiss()
        }
    }

    /**
     * Initializes the [SendMessageContainerView] widget and binds exposed data to it.
     * @param conversationId The conversation id concerned by the messages to show
     */
    fun initView(
        activity: Activity,
        conversationId: Int?,
        sendMessage: (String?, Attachment?, Boolean) -> Unit,
        addAttachment: ((type: Int) -> Unit)?,
        onKeyBoardCommit: ((Uri?, String) -> Unit)?,
        performForward: (() -> Unit)?,
        cancelForward: (() -> Unit)?,
        onRecordStarted: (() -> Unit)?,
        onRecordStopped: (() -> Unit)?
    ) {
        mActivity = activity
        mConversationId = conversationId
        with(binding) {
            setSecondaryText(mTextToSend)
            setPrimaryText(mAttachmentToSend)
            setSendingState(mIsEnabled)
            setRecordingState(mIsAckAllowEnabled)
            setLockedState(mIsForwardMode)
            actionListener = this@SendMessageContainerView
            // Applies the bound values immediately instead of waiting for the next frame.
            executePendingBindings()
        }
        // Initial ack state is read once here; initEvent keeps it current afterwards.
        misMessageAckAllowed.set(STWMessagesApi.isMessageAckAllowed(context))
        mIsAckAllowEnabled.set(
            MessageUtil.isSendMessageWithAckEnabled(
                context,
                misMessageAckAllowed.get()
            )
        )
        // mActivity is assigned above because initEvent and the record start listener depend on
        // it.
        initContentEditText()
        initRecordButton()
        initCustomSendButton()

        initEvent()
        with(binding.attachIcon) {
            // Without an add-attachment callback the attach icon is hidden.
            if (addAttachment == null) visibility = View.GONE
        }
        // Callbacks are stored after the listeners are created; the listeners read these fields
        // only when invoked, so they see the values.
        mSendMessage = sendMessage
        mAddAttachment = addAttachment
        mKeyboardCommit = onKeyBoardCommit
        mPerformForward = performForward
        mCancelForward = cancelForward
        mOnRecordStarted = onRecordStarted
        mOnRecordStopped = onRecordStopped

        applySideEdgePadding()
    }

    fun isForwardMode(enabled: Boolean) {
        mIsForwardMode.set(enabled)
    }

    /**
     * setClip needs a parent chain, which exists only once the view is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setClip(binding.sendMessageRecordOkContainer)
    }

    /**
     * Callback called when the calendar icon of the attachment popup was clicked.
     * It hides the popup then invoke the add attachment action passed with [initView] function.
     */
    override fun onClickAttachmentCalendar() {
        hideAttachmentPopupWindow()
        // Calendar picks are reported as type 3.
        mAddAttachment?.invoke(3)
    }

    /**
     * Callback called when the contact icon of the attachment popup was clicked.
     * It hides the popup then invoke the add attachment action passed with [initView] function.
     */
    override fun onClickAttachmentContact() {
        hideAttachmentPopupWindow()
        // Contact picks are reported as type 2.
        mAddAttachment?.invoke(2)
    }

    /**
     * Callback called when the document icon of the attachment popup was clicked.
     * It hides the popup then invoke the add attachment action passed with [initView] function.
     */
    override fun onClickAttachmentDocument() {
        hideAttachmentPopupWindow()
        // Document picks are reported as type 5.
        mAddAttachment?.invoke(5)
    }

    /**
     * Callback called when the image icon of the attachment popup was clicked.
     * It hides the popup then invoke the add attachment action passed with [initView] function.
     */
    override fun onClickAttachmentImage() {
        hideAttachmentPopupWindow()
        // Image picks are reported as type 0.
        mAddAttachment?.invoke(0)
    }

    /**
     * Callback called when the location icon of the attachment popup was clicked.
     * It hides the popup then invoke the add attachment action passed with [initView] function.
     */
    override fun onClickAttachmentLocation() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("SEndMessageContainerREview", "onClickAttachmentLocation"),
            "MESSAGE",
            "Map attachment clicked"
        )
        hideAttachmentPopupWindow()
        // Location picks are reported as type 4.
        mAddAttachment?.invoke(4)
    }

    /**
     * Callback called when the video icon of the attachment popup was clicked.
     * It hides the popup then invoke the add attachment action passed with [initView] function.
     */
    override fun onClickAttachmentVideo() {
        hideAttachmentPopupWindow()
        // Video picks are reported as type 1.
        mAddAttachment?.invoke(1)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        applySideEdgePadding()
        // Keyboard visibility comes from the root window insets when available, otherwise from
        // whether the input method manager is accepting text.
        val rootInsets = ViewCompat.getRootWindowInsets(rootView)
        val isKeyboardVisible = if (rootInsets != null) {
            rootInsets.isVisible(WindowInsetsCompat.Type.ime())
        } else {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isAcceptingText
        }
        // The attachment popup is closed when the keyboard is showing after the configuration
        // change.
        if (isKeyboardVisible) hideAttachmentPopupWindow()
    }

    override fun onRecordStarted() {
        mOnRecordStarted?.invoke()
    }

    override fun onRecordStopped() {
        mOnRecordStopped?.invoke()
    }

    /**
     * Returns true so the long click is consumed after the ack popup is shown.
     */
    override fun onSendButtonLongClicked(): Boolean {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "onSendButtonLongClicked"),
            "CUSTOM_VIEW",
            "Send message button longClick : Message ack allowed from admin = $misMessageAckAllowed "
        )
        showAckSendButton()
        return true
    }

    fun pauseAudioPlayer() {
        // Other audio playback is paused before a new recording starts.
        AttachmentAudioPlayer.getInstance().pauseOthersForInstantReplay()
    }

    override fun performForward() {
        mPerformForward?.invoke()
    }

    /**
     * Shows the ack popup again if it is currently showing.
     */
    fun refreshAckButton() {
        // Rebuilding the popup recomputes its position from the container's current location.
        if (mAckButtonPopup?.isShowing == true) {
            mAckButtonPopup?.dismiss()
            showAckSendButton()
        }
    }

    /**
     * Audio clips also stop preview playback, clear text and cancel the recording; any attachment
     * type is then cleared.
     */
    override fun removeAttachmentClicked() {
        if (mAttachmentToSend.get() is Attachment.AudioClip) {
            mAudioPlayerView?.let { AttachmentAudioPlayer.getInstance().stopPlay(it.attachmentId) }
            mAudioPlayerView = null
            setContent("")
            binding.recordView.cancelRecording()
        }
        setAttachment(null)
    }

    /**
     * Resets the [SendMessageContainerView] widget.
     */
    fun resetView() {
        // Runs on the UI thread so it can be called from other threads; it does nothing before
        // initView sets the activity.
        mActivity?.runOnUiThread {
            mTextToSend.set("")
            setAttachment(null)
        }
    }

    /**
     * Invokes sendMessage callback function
     */
    internal fun sendMessage(withAck: Boolean) {
        // Text and attachment are read before the reset so the callback gets the composed values;
        // the composer is reset even when no callback is set.
        val textToSend = mTextToSend.get()
        val attachment = mAttachmentToSend.get()
        mSendMessage?.invoke(textToSend, attachment, withAck)
        with(binding) {
            // After an audio clip is sent, the record button image and record view are reset and
            // hidden.
            if (attachment is Attachment.AudioClip) {
                recordButton.resetTheImageResource()
                with(recordView) {
                    visibility = View.GONE
                    resetRecording()
                }
            }
            sendMessageRecordOkContainer.visibility = View.INVISIBLE
            hideAckButtonPopup()
            resetView()
            mAudioPlayerView?.let { AttachmentAudioPlayer.getInstance().stopPlay(it.attachmentId) }
            mAudioPlayerView = null
        }

    }

    override fun sendMessageClicked() {
        // The plain send button uses the default ack flag.
        sendMessage(mIsAckAllowEnabled.get())
    }

    /**
     * Sets the given attachment to send to the currently [mAttachmentToSend] data
     * @param attachment The attachment to send
     */
    fun setAttachment(attachment: Attachment?) {
        mAttachmentToSend.set(attachment)
    }

    /**
     * Copies the recorded clip's uri, size, file name, mime type and duration into an
     * Attachment.AudioClip, replacing any current attachment.
     */
    internal fun setAudioClipAttachment(audioClipAttachment: AudioClipAttachment) {
        onRecordStopped()
        setAttachment(
            Attachment.AudioClip(
                audioClipAttachment.attachmentUri,
                audioClipAttachment.attachmentSize,
                audioClipAttachment.fileName,
                audioClipAttachment.mimeType,
                audioClipAttachment.duration
            )
        )
    }

    /**
     * Sets the given text to send to the currently [mTextToSend] data
     * @param text The text to send
     */
    fun setContent(text: String?) {
        // Clearing the text also drops a Link attachment; e.g. setContent("") with a Link
        // attachment leaves none, while other attachment types are kept.
        if (text.isNullOrEmpty() && attachment is Attachment.Link) {
            setAttachment(null)
        }
        mTextToSend.set(text)
    }

    /**
     * Sets the view enability
     */
    override fun setEnabled(enabled: Boolean) {
        mIsEnabled.set(enabled)
    }

    override fun setTextToSend(text: String) {
        setContent(text)
    }

    fun stopRecording() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "stopRecording"),
            "MESSAGE",
            "is recording ${binding.recordView.startRecorded}"
        )
        // Forces a stop only when the record view reports that recording has started; the result
        // is fetched from the manager.
        if (binding.recordView.startRecorded) forceStopRecording(null)
    }

    fun updateConversation(conversationId: Int?) {
        mConversationId = conversationId
    }
}
