/*
 * Renders one conversation row of a thread list and keeps its join-group-call indicator in step
 * with live call sessions. initConversation binds a conversation and view model, then fills the
 * preview text and its icon, the name, avatar, date, badge, colors and search highlights, mostly
 * through the data binding. Three session-state listeners, built once in initEvent, are registered
 * with STWCallManager for the conversation's predefined PTT, conference and emergency PTT session
 * ids when the row is attached to a window, and unregistered on detach. Their callbacks recompute
 * the join indicator. initConversation must run before attachment for any registration to happen,
 * because registration reads the stored conversation.
 */
package com.dormeren.smartms.messaging.view

import com.dormeren.smartms.R

import app.config3.displayContact
import coil.load
import app.resources.ColorResolver
import app.databinding.ThreadItemBinding
import app.util.ViewHelper
import app.process.util.ProcessQueryHelper

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.call.SessionStateListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWVoIPSession
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioClipAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVoiceMailAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel

class ThreadItemViewKt @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    /**
     * Holds the inflated row layout; most view updates in this class go through it.
     */
    private val mBinding: ThreadItemBinding
    private var mConferenceStateListener: SessionStateListener? = null
    /**
     * Conversation stored by initConversation. It stays null until the first bind, which makes
     * registerForVoipSessionEvents do nothing before then.
     */
    private var mConversation: STWConversation? = null
    /**
     * Each of the three Registered flags records whether its listener is currently registered with
     * STWCallManager. Registering again first unregisters that listener, and detach unregisters
     * only listeners whose flag is set.
     */
    private var mIsConferenceSessionRegistered: Boolean = false

    private var mIsPTTEmergencySessionRegistered: Boolean = false

    private var mIsPTTSessionRegistered: Boolean = false
    private var mPTTEmergencyStateListener: SessionStateListener? = null
    private var mPTTSessionStateListener: SessionStateListener? = null
    /**
     * Set by initConversation. Because it is lateinit, any method that reads it before the first
     * bind throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: ThreadViewModel

    /**
     * Executed when the join group call button is clicked. Used for join call action.
     */
    var joinCallButtonClicked: ((STWConversation?) -> Unit)? = null

    val threadDeleteItemSelectButton: CheckBox?
        get() = null

    init {
        // attachToParent is true, so the inflated layout becomes a child of this LinearLayout
        // rather than replacing it.
        mBinding = ThreadItemBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Appends a space and the text, then colors only the appended part. start is taken before the
     * append, so for "Ann" plus "Guest" the span covers offsets 3 to 9, space included.
     * TextView.append switches the view to an editable buffer when needed, which is why the
     * Spannable cast after it holds.
     */
    private fun appendColoredText(tv: TextView, text: String, color: Int) {
        val start = tv.text.length
        tv.append(" $text")

        val end = tv.text.length

        val spannableText = tv.text as Spannable
        spannableText.setSpan(ForegroundColorSpan(color), start, end, 0)
    }

    /**
     * Returns the drawable id to show before the preview text, or 0 for none. For message rows it
     * also updates the binding's attachment and avatarIcon. Messages that are neither
     * STWMGMMessage nor STWVoIPMessage, and messages deleted by their sender, yield 0 and leave
     * the binding untouched.
     */
    private fun getThreadItemContentIcon(stwBaseMessage: STWBaseMessage?,
                                         selectedConversation: Boolean): Int {
        if (stwBaseMessage is STWMGMMessage) {
            val stwmgmMessage: STWMGMMessage = stwBaseMessage
            if (!stwmgmMessage.isDeletedBySender) {
                val attachment = stwmgmMessage.attachment
                // a link attachment only counts once its link status is 1
                if (attachment == null || (attachment is STWLinkAttachment && attachment.linkStatus != 1)) {
                    // Clearing the attachment and hiding avatarIcon stops the row from keeping an
                    // attachment from an earlier bind.
                    mBinding.setAttachment(null)
                    mBinding.avatarIcon.visibility = View.GONE
                    mBinding.executePendingBindings()
                } else {
                    mBinding.setAttachment(stwmgmMessage.attachment)
                    // avatarIcon shows the attachment only when the row is not the selected
                    // conversation.
                    mBinding.avatarIcon.visibility = if (selectedConversation) View.GONE else View.VISIBLE
                    mBinding.executePendingBindings()

                    // Audio clips show the unplayed icon only when boxType is not 1 and the clip
                    // has not been played. For example, boxType 2 with wasPlayed false gives
                    // ic_ptt_group_received_unplayed. Any other attachment type returns 0, even
                    // though avatarIcon may already be visible.
                    return stwmgmMessage.attachment.let {
                        when (it) {
                            is STWAudioClipAttachment -> if (stwmgmMessage.boxType != 1 && !it.wasPlayed) R.drawable.ic_ptt_group_received_unplayed else R.drawable.ic_ptt_group
                            is STWVoiceMailAttachment -> R.drawable.ic_voicemail
                            else -> 0
                        }
                    }
                }
            }
        } else if (stwBaseMessage is STWVoIPMessage) {
            val stwvoipMessage: STWVoIPMessage = stwBaseMessage
            // Only the last session of the message decides the broadcast variant; a null or empty
            // session list counts as not broadcast.
            var lastOrNull: STWVoIPSession? = null
            if (!stwvoipMessage.voIPSessions.isNullOrEmpty()) {
                lastOrNull = stwvoipMessage.voIPSessions?.last()
            }
            val isBroadcastCall = lastOrNull?.broadcast_call == true
            // Maps voipType codes to icons. The three missed codes 3, 7 and 11 switch to a
            // broadcast variant, so voipType 11 with a broadcast last session gives
            // ic_broadcast_group_call_missed. Unlisted codes give 0, which means no icon.
            return when (stwvoipMessage.voipType) {
                1L, 13L -> R.drawable.ic_call_incoming
                2L -> R.drawable.ic_call_outgoing
                3L -> if (isBroadcastCall) R.drawable.ic_broadcast_call_missed else R.drawable.ic_call_missed
                7L -> if (isBroadcastCall) R.drawable.ic_broadcast_emergency_call_missed else R.drawable.ic_emergency_call_missed
                6L -> R.drawable.ic_emergency_call_outgoing
                5L, 15L -> R.drawable.ic_emergency_call_incoming
                10L -> R.drawable.ic_group_call_outgoing
                9L, 17L -> R.drawable.ic_group_call_incoming
                21L -> R.drawable.ic_group_call_declined
                11L -> if (isBroadcastCall) R.drawable.ic_broadcast_group_call_missed else R.drawable.ic_group_call_missed
                19L -> R.drawable.ic_call_declined
                20L -> R.drawable.ic_emergency_call_declined
                else -> 0
            }
        }
        return 0
    }

    /**
     * Builds the three session listeners only when they are absent. Repeated binds therefore reuse
     * the same objects, and a later unregister passes the same reference that was registered. Each
     * listener refreshes the join indicator on calling, answered-elsewhere and stopped events, and
     * ignores every other callback.
     */
    private fun initEvent() {
        if (mPTTSessionStateListener == null) {
            mPTTSessionStateListener = object : SessionStateListener {
                override fun calling(vCall: STWVCall) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "mPTTSessionStateListener"), "VOIP", "Action : calling")
                    // post defers the refresh to the view's UI-thread queue, so it runs after this
                    // callback returns and reads whatever conversation is bound at that time.
                    post { displayJoinGroupCallButton() }
                }

                override fun inCall(vCall: STWVCall) {

                }

                override fun onSessionAnsweredFromOtherDevice(sessionIdentifier: String) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "mPTTSessionStateListener"), "VOIP", "Action : onSessionAnsweredFromOtherDevice")
                    post { displayJoinGroupCallButton() }
                }

                override fun onSessionStopped(voipSessionItem: VoipSessionItem) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "mPTTSessionStateListener"), "VOIP", "Action : Session Stopped")
                    post { displayJoinGroupCallButton() }
                }

                override fun onSessionStarted(sessionHolder: STWVCall) {

                }

                override fun onAllSessionsReconnecting() {

                }

                override fun onAudioOutputChanged() {

                }

                override fun onAudioPlayVolumeChanged(sessionHolder: STWVCall) {

                }

                override fun onQosChanged(sessionHolder: STWVCall) {

                }

                override fun onSessionConnected(sessionHolder: STWVCall) {

                }

                override fun onSessionOnHold(sessionHolder: STWVCall) {

                }

                override fun onSessionReconnecting(sessionHolder: STWVCall) {

                }

                override fun onSessionResumed(sessionHolder: STWVCall) {

                }

                override fun onSessionStoppedToMerge(voipSessionItem: VoipSessionItem) {

                }

                override fun onVoipSessionClosed(voipSessionItem: VoipSessionItem) {

                }

                override fun onAudioCaptureVolumeChanged(sessionHolder: STWVCall) {

                }
            }
        }
        if (mConferenceStateListener == null) {
            mConferenceStateListener = object : SessionStateListener {
                override fun calling(vCall: STWVCall) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "mConferenceStateListener"), "VOIP", "Action : calling mConversation")
                    post { displayJoinGroupCallButton() }
                }

                override fun inCall(vCall: STWVCall) {

                }

                override fun onSessionAnsweredFromOtherDevice(sessionIdentifier: String) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "mConferenceStateListener"), "VOIP", "Action : onSessionAnsweredFromOtherDevice")
                    post { displayJoinGroupCallButton() }
                }

                override fun onSessionStopped(voipSessionItem: VoipSessionItem) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "mConferenceStateListener"), "VOIP", "Action : Session Stopped")
                    // Told on the call manager's worker thread: the row's views change on the main thread.
                    post { displayJoinGroupCallButton() }
                }

                override fun onSessionStarted(sessionHolder: STWVCall) {

                }

                override fun onAllSessionsReconnecting() {

                }

                override fun onAudioOutputChanged() {

                }

                override fun onAudioPlayVolumeChanged(sessionHolder: STWVCall) {

                }

                override fun onQosChanged(sessionHolder: STWVCall) {

                }

                override fun onSessionConnected(sessionHolder: STWVCall) {

                }

                override fun onSessionOnHold(sessionHolder: STWVCall) {

                }

                override fun onSessionReconnecting(sessionHolder: STWVCall) {

                }

                override fun onSessionResumed(sessionHolder: STWVCall) {

                }

                override fun onSessionStoppedToMerge(voipSessionItem: VoipSessionItem) {

                }

                override fun onVoipSessionClosed(voipSessionItem: VoipSessionItem) {

                }

                override fun onAudioCaptureVolumeChanged(sessionHolder: STWVCall) {

                }
            }
        }
        if (mPTTEmergencyStateListener == null) {
            mPTTEmergencyStateListener = object : SessionStateListener {
                override fun calling(vCall: STWVCall) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "mPTTEmregencyStateListener"), "VOIP", "Action : calling")
                    post { displayJoinGroupCallButton() }
                }

                override fun inCall(vCall: STWVCall) {

                }

                override fun onSessionAnsweredFromOtherDevice(sessionIdentifier: String) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "mPTTEmergencyStateListener"), "VOIP", "Action : onSessionAnsweredFromOtherDevice")
                    post { displayJoinGroupCallButton() }
                }

                override fun onSessionStopped(voipSessionItem: VoipSessionItem) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "mPTTEmregencyStateListener"), "VOIP", "Action : Session Stopped")
                    post { displayJoinGroupCallButton() }
                }

                override fun onSessionStarted(sessionHolder: STWVCall) {

                }

                override fun onAllSessionsReconnecting() {

                }

                override fun onAudioOutputChanged() {

                }

                override fun onAudioPlayVolumeChanged(sessionHolder: STWVCall) {

                }

                override fun onQosChanged(sessionHolder: STWVCall) {

                }

                override fun onSessionConnected(sessionHolder: STWVCall) {

                }

                override fun onSessionOnHold(sessionHolder: STWVCall) {

                }

                override fun onSessionReconnecting(sessionHolder: STWVCall) {

                }

                override fun onSessionResumed(sessionHolder: STWVCall) {

                }

                override fun onSessionStoppedToMerge(voipSessionItem: VoipSessionItem) {

                }

                override fun onVoipSessionClosed(voipSessionItem: VoipSessionItem) {

                }

                override fun onAudioCaptureVolumeChanged(sessionHolder: STWVCall) {

                }
            }
        }
        // Reset on every bind. The lambda reads mConversation when clicked, so it hands over the
        // conversation bound at click time.
        mBinding.nameText.setOnClickListener { view -> joinCallButtonClicked?.invoke(mConversation) }
    }

    /**
     * Unregisters first when already registered, so the listener ends up tied to the given
     * sessionId and not also to an earlier one.
     */
    private fun registerForConferenceSession(sessionId: String) {
        STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "registerForConferenceSession"), "VOIP", "registerForConferenceSession sessionId = $sessionId")
        if (mIsConferenceSessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionStateEvents(mConferenceStateListener)
        }
        STWCallManager.getInstance().registerForSessionStateEvents(mConferenceStateListener, sessionId)
        mIsConferenceSessionRegistered = true
    }

    /**
     * Same pattern as registerForConferenceSession, applied to the emergency PTT listener.
     */
    private fun registerForPTTEmergencySession(sessionId: String) {
        STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "registerForPTTEmergencySession"), "VOIP", "registerForPTTEmergencySession sessionId = $sessionId")
        if (mIsPTTEmergencySessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionStateEvents(mPTTEmergencyStateListener)
        }
        STWCallManager.getInstance().registerForSessionStateEvents(mPTTEmergencyStateListener, sessionId)
        mIsPTTEmergencySessionRegistered = true
    }

    /**
     * Same pattern as registerForConferenceSession, applied to the PTT listener.
     */
    private fun registerForPTTSession(sessionId: String) {
        STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "registerForPTTSession"), "VOIP", "registerForPTTSession sessionId = $sessionId")
        if (mIsPTTSessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionStateEvents(mPTTSessionStateListener)
        }
        STWCallManager.getInstance().registerForSessionStateEvents(mPTTSessionStateListener, sessionId)
        mIsPTTSessionRegistered = true
    }

    /**
     * Registers a listener only for the session ids the conversation actually has. A null id
     * leaves the matching listener and its flag untouched.
     */
    private fun registerForVoipSessionEvents() {
        val conversation = mConversation
        if (conversation != null) {
            val predefinedPttGroupCallSessionId = conversation.predefinedPttGroupCallSessionId
            if (predefinedPttGroupCallSessionId != null) {
                registerForPTTSession(predefinedPttGroupCallSessionId)
            }

            val predefinedConferenceGroupCallSessionId = conversation.predefinedConferenceGroupCallSessionId
            if (predefinedConferenceGroupCallSessionId != null) {
                registerForConferenceSession(predefinedConferenceGroupCallSessionId)
            }

            val predefinedEmergencyPttGroupCallSessionId = conversation.predefinedEmergencyPttGroupCallSessionId
            if (predefinedEmergencyPttGroupCallSessionId != null) {
                registerForPTTEmergencySession(predefinedEmergencyPttGroupCallSessionId)
            }
        }
    }

    /**
     * Writes the display name from the view model, in bold when there are unread messages and the
     * row is not selected. A null conversation gives null text and normal weight, because the
     * count falls back to 0.
     */
    private fun seThreadItemName(conversation: STWConversation?,
                                 selectedConversation: Boolean) {
        mBinding.threadItemRecepients.text = conversation?.let { mViewModel.getThreadItemName(context, it) }
        val unreadCount = conversation?.unreadCount ?: 0L
        mBinding.threadItemRecepients.typeface = if (unreadCount > 0 && !selectedConversation) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

        // A guest one-to-one recipient gets the inactive color plus an appended guest label in the
        // badge color. For non-selected rows, setBackgroundThreadItem sets this text color again
        // afterwards.
        if (conversation?.recipientOneToOne is STWSubscriber && (conversation?.recipientOneToOne as STWSubscriber).isGuest) {
            mBinding.threadItemRecepients.setTextColor(ColorResolver.getColor(context, R.color.inactive_contact_text_color))
            val resources1 = resources
            appendColoredText(mBinding.threadItemRecepients, resources1.getString(R.string.guest), resources.getColor(R.color.guest_badge_color))
        } else {
            mBinding.threadItemRecepients.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorText, R.color.colorText))
        }
    }

    /**
     * Runs only for non-selected rows, after seThreadItemName, so its colors win. Team subtypes 3,
     * 4 and 6 follow emergencyAlertState: 3 gives white text on a transparent footer; 2 or 4 give
     * the emergency footer background and leave the name color as set earlier; any other value
     * restores theme colors. All other subtypes use theme colors, but guest recipients keep the
     * inactive color.
     */
    private fun setBackgroundThreadItem() {
        val conversation = mConversation
        if (conversation?.conversationSubType == TEAMS_TYPE || conversation?.conversationSubType == TEAMS_JOIN_CODE_TYPE || conversation?.conversationSubType == SECURED_TEAMS_TYPE) {
            if (mConversation?.emergencyAlertState == 3) {
                mBinding.timeText.setTextColor(Color.WHITE)
                mBinding.threadItemRecepients.setTextColor(Color.WHITE)
                mBinding.previewText.setTextColor(Color.WHITE)
                mBinding.footerRow.setBackgroundColor(Color.TRANSPARENT)
            } else if (mConversation?.emergencyAlertState == 4 || mConversation?.emergencyAlertState == 2) {
                mBinding.footerRow.setBackgroundResource(R.drawable.emergency_alert_thread_item_background)
                mBinding.timeText.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorText, R.color.colorText))
                mBinding.previewText.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorText, R.color.colorText))
            } else {
                mBinding.timeText.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorText, R.color.colorText))
                mBinding.footerRow.setBackgroundColor(Color.TRANSPARENT)
                mBinding.threadItemRecepients.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorText, R.color.colorText))
                mBinding.previewText.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorText, R.color.colorText))
            }
        } else {
            mBinding.timeText.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorText, R.color.colorText))
            mBinding.footerRow.setBackgroundColor(Color.TRANSPARENT)
            mBinding.threadItemRecepients.setTextColor(if ((conversation?.recipientOneToOne as? STWSubscriber)?.isGuest == true) ColorResolver.getColor(context, R.color.inactive_contact_text_color) else ProcessQueryHelper.resolveThemeColor(context, R.attr.colorText, R.color.colorText))
            mBinding.previewText.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorText, R.color.colorText))
        }
    }

    /**
     * A null conversation hides the whole row, but initConversation returns early on null, so this
     * branch is not reached from there. Conversation types 1 and 2 get the community image without
     * a border, one-to-one recipients load through displayContact, and everything else gets the
     * placeholder.
     */
    private fun setContactIcon(conversation: STWConversation?) {
        if (conversation != null) {
            visibility = View.VISIBLE
            STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "setContactIcon"), "MESSAGE", "conversation Type  = " + conversation.conversationType)
            if (conversation.conversationType == 2 || conversation.conversationType == 1) {
                mBinding.threadItemContactIcon.load(R.drawable.image_preview_community)
                mBinding.threadItemContactIcon.setBorder(0)
            } else if (conversation.recipientOneToOne != null) {
                STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "setContactIcon"), "MESSAGE", "start loading image")
                mBinding.threadItemContactIcon.displayContact(conversation.recipientOneToOne)
            } else {
                mBinding.threadItemContactIcon.load(com.dormeren.smartms.R.drawable.contact_avatar_placeholder)
            }
        } else visibility = View.GONE
    }

    /**
     * Clears avatarIcon and the preview icon first, so nothing from an earlier bind remains. It
     * then writes the preview text through the view model's callback and sets the leading icon
     * from getThreadItemContentIcon, which may show avatarIcon again. In initConversation,
     * displayJoinGroupCallButton runs after this and can hide avatarIcon once more.
     */
    private fun setMessageContent(selectedConversation: Boolean) {
        mBinding.avatarIcon.visibility = View.GONE
        mBinding.timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

        val lastMessage = mConversation?.lastMessage
        // Passes string ids for deleted messages and call outcomes; only the first value the
        // callback receives is used.
        mViewModel.getMessageContent(context, lastMessage, mConversation, R.string.message_is_deleted, R.string.call_missed, R.string.outgoing_call, R.string.emergency_missed_call, R.string.emergency_outgoing_call, R.string.call_declined) { message, _ ->
            // The content already holds the deleted-message placeholder when the message was
            // deleted.
            mBinding.timeText.text = message
        }

        mBinding.timeText.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorText, R.color.colorText))
        mBinding.timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(getThreadItemContentIcon(lastMessage, selectedConversation), 0, 0, 0)
        // The padding is in pixels, so the gap between icon and text does not scale with screen
        // density.
        mBinding.timeText.compoundDrawablePadding = 5
    }

    /**
     * Unregisters only listeners whose flag is set, then clears those flags. A second call, or a
     * detach with nothing registered, therefore makes no call to STWCallManager.
     */
    private fun unregisterForVoipSession() {
        STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemViewKt", "unregisterForPTTSession"), "VOIP", "mIsPTTSessionRegistered = " + mIsPTTSessionRegistered + " / mIsConferenceSessionRegistered = " + mIsConferenceSessionRegistered + "/mIsPTTEmregencySessionRegistered = " + mIsPTTEmergencySessionRegistered)
        if (mIsPTTSessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionStateEvents(mPTTSessionStateListener)
            mIsPTTSessionRegistered = false
        }

        if (mIsConferenceSessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionStateEvents(mConferenceStateListener)
            mIsConferenceSessionRegistered = false
        }

        if (mIsPTTEmergencySessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionStateEvents(mPTTEmergencyStateListener)
            mIsPTTEmergencySessionRegistered = false
        }
    }

    /**
     * Decides whether nameText shows as a join-call control; it is called from initConversation
     * and, through post, from the session listeners. nameText stays hidden unless walkie-talkie or
     * conference calling is allowed, the conversation type is 2, the subtype is not 1 and the
     * conversation is active.
     */
    internal fun displayJoinGroupCallButton() {
        val walkieTalkiePreference = mViewModel.isWalkieTalkieAllowed.value
        val walkieTalkieAllowed = walkieTalkiePreference as Boolean

        val conferenceCallPreference = mViewModel.isConferenceCallAllowed.value
        val conferenceCallAllowed = conferenceCallPreference as Boolean

        if (walkieTalkieAllowed || conferenceCallAllowed) {
            if (mConversation?.conversationType == 2) {

                if (mConversation?.conversationSubType != 1) {
                    if (mConversation?.isActive == true) {

                        // A call counts as joinable only when the conversation flags it as in
                        // progress and the matching lookup here returns false.
                        val existActivePTTGroupCallByThreadGroupId = mViewModel.existActivePTTGroupCallByThreadGroupId(mConversation?.conversationId)
                        val existActiveAudioConferenceByThreadGroupId = mViewModel.existActiveAudioConferenceByThreadGroupId(mConversation?.conversationId)

                        when {
                            // When both features are allowed and both a PTT call and a conference
                            // are joinable, nameText shows with no icon. For example,
                            // isCallInProgress and isAudioConferenceInProgress both true, with
                            // both lookups false, takes this path. If only one call is joinable,
                            // the checks below pick its icon.
                            walkieTalkieAllowed && conferenceCallAllowed -> {
                                if (mConversation?.isCallInProgress == true && !existActivePTTGroupCallByThreadGroupId) {
                                    if (mConversation?.isAudioConferenceInProgress == true && !existActiveAudioConferenceByThreadGroupId) {
                                        mBinding.nameText.visibility = View.VISIBLE
                                        mBinding.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                                        mBinding.avatarIcon.visibility = View.GONE
                                        return
                                    }
                                }
                            }
                        }

                        // The PTT check comes first, so the conference branch below is reached
                        // only when no PTT call is joinable or walkie-talkie is not allowed.
                        if (walkieTalkieAllowed) {
                            if (mConversation?.isCallInProgress == true && !existActivePTTGroupCallByThreadGroupId) {
                                mBinding.nameText.visibility = View.VISIBLE
                                mBinding.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.join_call_ptt, 0)
                                mBinding.avatarIcon.visibility = View.GONE
                                return
                            }
                        }

                        if (conferenceCallAllowed) {
                            if (mConversation?.isAudioConferenceInProgress == true && !existActiveAudioConferenceByThreadGroupId) {
                                mBinding.nameText.visibility = View.VISIBLE
                                mBinding.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.join_call_conference, 0)
                                mBinding.avatarIcon.visibility = View.GONE
                                return
                            }

                        }
                        mBinding.nameText.visibility = View.GONE
                    } else {
                        mBinding.nameText.visibility = View.GONE
                    }
                    return
                }
            }
        }
        // Reached when neither feature is allowed, the type is not 2, or the subtype is 1.
        mBinding.nameText.visibility = View.GONE
    }

    /**
     * Highlights searchContent in the name and, for text messages, in the preview. The mode passed
     * to ViewHelper.highlightMatch depends on type and subtype: type 2 always uses 4, and other
     * types use 1 when the subtype is 0 and 3 otherwise.
     */
    fun highlightSearchContent(searchContent: String, conversation: STWConversation) {
        when {
            conversation.conversationType != 2 && conversation.conversationSubType != 0 -> ViewHelper.highlightMatch(mBinding.threadItemRecepients, searchContent, context, 3, -1)
            conversation.conversationType != 2 -> ViewHelper.highlightMatch(mBinding.threadItemRecepients, searchContent, context, 1, -1)
            else -> ViewHelper.highlightMatch(mBinding.threadItemRecepients, searchContent, context, 4, -1)
        }

        val lastMessage = conversation.lastMessage
        // Only STWMGMMessage previews with messageType 1 are highlighted. When the body differs
        // from the shown, trimmed preview, startIndex is where that preview begins inside the
        // body; for example, body "Hi there" with preview "there" gives 3. An empty body, an
        // identical preview, or a preview that indexOf cannot find gives -1. The trim drops spaces
        // and control characters at both ends.
        if (lastMessage?.messageType == 1 && lastMessage is STWMGMMessage) {
            val body = lastMessage.body
            val startIndex = if (!body.isNullOrEmpty() && body != mBinding.timeText.text.toString().trim { it <= ' ' })
                body.indexOf(mBinding.timeText.text.toString().trim { it <= ' ' })
            else
                -1
            ViewHelper.highlightMatch(mBinding.timeText, searchContent, context, 4, startIndex)
        }
    }

    /**
     * Binds one conversation. A null conversation returns before any view changes, so the row
     * keeps whatever it showed before. mViewModel is stored before the helpers run because they
     * read it. Session registration happens on attach, not here.
     */
    fun initConversation(conversation: STWConversation?, viewModel: ThreadViewModel, searchContent: String?, selectedConversation: Boolean) {
        if (conversation == null) return
        mConversation = conversation
        mViewModel = viewModel

        initEvent()
        setMessageContent(selectedConversation)
        displayJoinGroupCallButton()
        seThreadItemName(conversation, selectedConversation)
        setContactIcon(conversation)

        mBinding.previewText.text = viewModel.getThreadDate(context, conversation)
        mBinding.setConversationId(conversation.threadId)

        //for available status
        val stwAccountPreference = STWAccountSettings.getInstance()
        val userAvailabilityAllowed = stwAccountPreference.isUserAvailabilityAllowed(context)
        mBinding.setSelected(conversation.isAvailableOnlyRecipientActive && userAvailabilityAllowed)

        mBinding.setConversationSubType(conversation.conversationSubType)
        mBinding.setMessageId(conversation.emergencyAlertState)

        // Selected rows hide the badge, keep the divider's space and skip setBackgroundThreadItem.
        if (selectedConversation) {
            mBinding.badgeView.visibility = View.GONE
            mBinding.divider.visibility = View.INVISIBLE
        } else {
            // The unread count is narrowed from Long to Int for the binding.
            mBinding.setPosition(conversation.unreadCount.toInt())
            setBackgroundThreadItem()
            mBinding.divider.visibility = View.VISIBLE
        }

        mBinding.date = conversation.date
        mBinding.setVm(viewModel)
        // Flushes pending binding work now, so it is done before the search highlight below runs.
        mBinding.executePendingBindings()

        if (!searchContent.isNullOrEmpty()) {
            highlightSearchContent(searchContent, conversation)
        }

        // The thumbnail view serves as the muted indicator.
        if (conversation.isMuted) {
            mBinding.thumbnail.visibility = View.VISIBLE
        } else {
            mBinding.thumbnail.visibility = View.GONE
        }
    }

    /**
     * Registration follows attachment, so a row listens for session changes only while it is in a
     * window; onDetachedFromWindow undoes it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerForVoipSessionEvents()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterForVoipSession()
    }

    /**
     * With checkbox selection, the box appears only when selection is enabled and is checked only
     * when both flags are true, so checked true with selection disabled gives a hidden, unchecked
     * box. Without checkbox selection, rootLayout is hidden instead.
     */
    fun setCheckedBackground(isSelectionEnabled: Boolean, checked: Boolean, isSelectionWithCheckbox: Boolean) {
        if (isSelectionWithCheckbox) {
            mBinding.selectBox.visibility = if (isSelectionEnabled) View.VISIBLE else View.GONE
            mBinding.selectBox.isChecked = (checked && isSelectionEnabled)
        } else {
            mBinding.rootLayout.visibility = View.GONE
        }
    }

    /**
     * Subtype values that setBackgroundThreadItem treats as team conversations.
     */
    companion object {
        private const val TEAMS_JOIN_CODE_TYPE = 4
        private const val TEAMS_TYPE = 3
        private const val SECURED_TEAMS_TYPE = 6
    }
}
