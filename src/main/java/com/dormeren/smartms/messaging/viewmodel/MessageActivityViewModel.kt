/*
 * Holds the state and actions behind one conversation screen: feature-flag flows, selection and
 * forwarding of messages, attachment taps, call starts and joins, sending, drafts, recipient
 * edits, and server message loading. It extends BaseMessagingViewModel and relies on its
 * getConversation, getConversationBinding, setEffect, setConversationRecipientListUIEffect and
 * addDisposable, so every action reads the conversation the base currently holds. Most work is
 * handed to use-case objects or static API singletons, launched in viewModelScope or, for a few
 * requests, in MainApplication.mMainApplicationCoroutineScope. Selection needs an order:
 * enableSelectionMode sets mOperationId and the first message, forwarding reads both, and
 * disableSelectionMode resets them. Subscriptions made here are handed to addDisposable so they
 * are released with the view model.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.meetingRoom.activities.SearchMeetingRoomActivity
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorControlStatus
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioClipAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWCalendarAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWFileAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWGifAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWImageAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWSettingAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVideoAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.AttachmentCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationAdministratorUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationRecipientUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageReceived
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageVoipEvents
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import com.dormeren.smartms.messaging.viewmodel.deleteConversation as deleteConversationOfViewModel
import com.dormeren.smartms.messaging.viewmodel.deleteEmptyConversation as deleteEmptyConversationIfEmpty
import com.dormeren.smartms.messaging.viewmodel.changeGroupConversationName as changeGroupNameOfViewModel
import com.dormeren.smartms.messaging.usecase.MessageUseCase
import com.dormeren.smartms.messaging.usecase.TransactionUseCase
import com.dormeren.smartms.messaging.util.MessageForwardUitl
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView
import com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView
import app.config5.ContextAction
import app.attachment6.AttachmentAudioPlayer
import app.emit.CallSettings
import contactutils.getContactOptions
import app.util.IntentUtil
import app.jitsi.OpenRoomHandler as OpenMeetingRoomLinkCallback
import app.attachment5.PlaybackStateListener
import app.attachment5.PlaybackStateObserver
import app.callbacks.ViewMode as PreviewMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File
import com.dormeren.smartms.lib.core.data.item.AttachmentAudioSessionHolder
import com.dormeren.smartms.messaging.model.FloatingButtonModel

/**
 * Receives the channels-permission source through the constructor, so tests or other factories can
 * pass another one; the companion factory builds it with a new CallSettings. All remaining state
 * is created in the field initialisers below.
 */
class MessageActivityViewModel(
    private val isChannelsAllowedUseCase: CallSettings,
    ) : BaseMessagingViewModel() {

    /**
     * Mutable backing state for the floating button model, starting at null. Callers outside the
     * class read it through getFloatingButtonModel, which returns only the read-only view.
     */
    var _floatingButtonModel = MutableStateFlow<FloatingButtonModel?>(null)
    private val floatingButtonModel: StateFlow<FloatingButtonModel?> = _floatingButtonModel.asStateFlow()
    /**
     * Starts as true and is then rewritten only by the push-to-talk floor subscription set up in
     * init. The value tells the UI whether a voice recording may start.
     */
    private var _isAudioRecordingAllowed = MutableStateFlow(true)
    private val isAudioRecordingAllowed: StateFlow<Boolean> = _isAudioRecordingAllowed.asStateFlow()
    /**
     * Backing state for one-off session UI events, typed as Any? so any event object fits;
     * getSessionUiEvent returns it typed as a read-only StateFlow.
     */
    private var _sessionUiEvent = MutableStateFlow<Any?>(null)
    private val sessionUiEvent: StateFlow<Any?> = _sessionUiEvent
    /**
     * Observable selection flag read by data binding and by onItemLongClicked. It is a var because
     * setSelectionModeEnabled can replace the whole instance, and a binding that captured the
     * earlier object then keeps observing that earlier object.
     */
    private var isSelectionModeEnabled = ObservableBoolean(false)
    /**
     * Tracks whether the recipient list fragment is on screen; the only writer is
     * updateIsConversationRecipientListFragmentVisible.
     */
    private val _isConversationRecipientListFragmentVisible = MutableStateFlow(false)
    /**
     * Observable enabled state of the call button, set through enableCallBtn or replaced as a
     * whole through setCallBtnEnabled.
     */
    private var isCallBtnEnabled = ObservableBoolean(true)
    /**
     * Messages picked in selection mode, exposed as a plain Java field so bindings can observe
     * list changes. enableSelectionMode adds to it, and disableSelectionMode clears it.
     */
    @JvmField val selectedList = ObservableArrayList<STWBaseMessage>()
    private var mSearchPosition: Int? = null
    /**
     * Operation chosen when selection mode starts. The forwarding methods send value 23 down the
     * transfer-to-contact path and 24 down the share path; any other value, including null after
     * disableSelectionMode, makes them forward nothing.
     */
    private var mOperationId: Int? = null
    /**
     * Observable search text, replaceable as a whole through setMSearchContent, like the other
     * observable fields here.
     */
    private var mSearchContent = ObservableField<String>()

    /**
     * Raised to true by the two server-loading methods before they start a request; the code that
     * lowers it again is not in this class.
     */
    @JvmField var loadingObservable = ObservableBoolean(false)

    /**
     * Receives start and stop notices from the audio and voicemail player listeners so the screen
     * can switch its volume stream; it stays null until setOnAudioPlayListener is called.
     */
    private var onAudioPlayListener: OnAudioPlayListener? = null

    /**
     * Target of startConference; until setMeetingRoomCallback is called it stays null and
     * startConference does nothing.
     */
    private var openMeetingRoomLinkCallback: OpenMeetingRoomLinkCallback? = null

    init {
        // Subscribing at construction keeps isAudioRecordingAllowed in step with the push-to-talk
        // floor from the first moment the screen observes it.
        subscribeToPTTFloorTakenAndGrantedEvents()
    }

    /**
     * True when the conversation has a real last message, which needs a non-null, non-zero
     * lastMessageId and a non-null lastMessage, or when it has a draft. For example, lastMessageId
     * 0 with hasDraft true gives true; lastMessageId 5 with lastMessage null and no draft gives
     * false.
     */
    fun conversationHasMessageOrDraft(conversation: STWConversation): Boolean =
        (conversation.lastMessageId?.takeIf { it != 0L } != null && conversation.lastMessage != null) || conversation.hasDraft


    /**
     * Passes a null callback, so nothing here learns whether the resend worked; it is handed to
     * the message options dialog in onItemLongClicked.
     */
    private fun handleResendMessage(context: Context, baseMessageId: Int?) {
        STWMessagesApi.resendMessage(context, baseMessageId, null)
    }

    /**
     * Each read asks STWCallApi for a flow of the named feature flag, scoped to viewModelScope,
     * and the lambda hands the resulting subscription to addDisposable so it is released together
     * with this view model.
     */
    private val isBroadcastVideoAllowed: StateFlow<Boolean>
        get() = STWCallApi.getAllowedFeaturesAsFlow("broadcast.video.voip.feature.allowed", viewModelScope) {
            addDisposable(it)
        }

    /**
     * Same flag-flow pattern as isBroadcastVideoAllowed, for a different feature key; read by
     * isCallAllowedForThisConversation.
     */
    private val isCallOutAllowed: StateFlow<Boolean>
        get() = STWCallApi.getAllowedFeaturesAsFlow("call.out.voip.feature.allowed", viewModelScope) {
            addDisposable(it)
        }

    /**
     * Same flag-flow pattern for another call feature key, also one of the inputs of
     * isCallAllowedForThisConversation.
     */
    private val isCellularCallAllowed: StateFlow<Boolean>
        get() = STWCallApi.getAllowedFeaturesAsFlow("cellular.call.voip.feature.allowed", viewModelScope) {
            addDisposable(it)
        }

    /**
     * Hooks playback callbacks onto an audio view. A messageId of 0, the default, means no played
     * receipt is sent; only positive ids report that the voice message was played, with the id
     * passed as a string and a null callback.
     */
    private fun setAudioViewListener(
        context: Context,
        view: AudioPlayerView,
        messageId: Int = 0
    ) {
        view.setOnPlayerStateChangedListener(object : PlaybackStateListener {
            override fun onStart(needChangeActivityVolumeControlStream: Boolean) {
                // Only when the player asks for a volume stream change does the listener get
                // STREAM_MUSIC, so the screen's volume keys act on media volume while the clip
                // plays.
                if (needChangeActivityVolumeControlStream) {
                    val streamType: Int = AudioManager.STREAM_MUSIC
                    onAudioPlayListener?.onStartPlaying(streamType)
                }
                if (messageId > 0) {
                    // Sent on every onStart for a positive id, so pausing and playing the same
                    // message again reports it once more.
                    STWMessagingManager.getInstance().sendVoiceMessagePlayed(
                        context, messageId.toString(), null
                    )
                }
            }

            // Mirrors onStart: the listener is told to restore its stream only when the player
            // flagged a stream change.
            override fun onStop(needChangeActivityVolumeControlStream: Boolean) {
                if (needChangeActivityVolumeControlStream) {
                    onAudioPlayListener?.onStopPlaying()
                }
            }
        })
    }

    /**
     * Same start and stop forwarding as setAudioViewListener, but for voicemail views, which never
     * send a played receipt.
     */
    private fun setVoiceMailViewListener(view: VoicemailPlayerView) {
        view.setOnVoiceMailPlayerStateChangedListener(object : PlaybackStateObserver {
            override fun onStart(needChangeActivityVolumeControlStream: Boolean) {
                if (needChangeActivityVolumeControlStream) {
                    val streamType: Int = AudioManager.STREAM_MUSIC
                    onAudioPlayListener?.onStartPlaying(streamType)
                }
            }

            override fun onStop(needChangeActivityVolumeControlStream: Boolean) {
                if (needChangeActivityVolumeControlStream) {
                    onAudioPlayListener?.onStopPlaying()
                }
            }
        })
    }

    /**
     * Listens for the three floor events taken, granted and idle, and derives whether recording is
     * allowed; the subscription is handed to addDisposable.
     */
    private fun subscribeToPTTFloorTakenAndGrantedEvents() {
        addDisposable(
            STWCallApi.subscribeFor(
                "voip.ptt.floor.taken",
                "voip.ptt.floor.granted",
                "voip.ptt.floor.idle"
            ) {
                // Any status that is neither FloorTaken nor FloorGranted, such as idle, allows
                // recording. For taken or granted, recording stays allowed only when no recording
                // is in progress: if STWAttachmentApi reports one running, the flag becomes false.
                if (it !is FloorControlStatus.FloorTaken && it !is FloorControlStatus.FloorGranted) {
                    _isAudioRecordingAllowed.update { true }
                } else {
                    val isRecordingAudio = STWAttachmentApi.isRecordingAudio()
                    _isAudioRecordingAllowed.update { !isRecordingAudio }
                }
            }
        )
    }

    /**
     * Reads the account-level permission to invite external users; it does no conversation check
     * of its own.
     */
    fun canInviteExternalUserAllowed(context: Context): Boolean {
        return STWAccountManager.getInstance().isExternalUserInvitationAllowed(context)
    }

    /**
     * The helper takes conversationId before the new name, which is the reverse of this method's
     * parameter order, so keep the two in step when changing either.
     */
    fun changeGroupConversationName(
        context: Context,
        newConversationName: String,
        conversationId: Int,
        callback: ((Boolean) -> Unit)?
    ) {
        // The rename request runs in viewModelScope; the callback gets whether it succeeded.
        viewModelScope.launch { changeGroupNameOfViewModel(context, conversationId, newConversationName, callback) }
    }

    /**
     * Joins a shared channel from a link. In direct mode the join is refused with a short toast;
     * otherwise the request runs in MainApplication.mMainApplicationCoroutineScope rather than
     * viewModelScope, so clearing this view model does not cancel it.
     */
    fun connectToSharedChannel(
        context: Context, linkAttachment: STWLinkAttachment?, link: String?
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MessageActivityViewModel", "connectToSharedChannel"), "MESSAGE", "connect to Shared Channel"
        )
        // The thread id is turned into text through a nullable toString, so when there is no
        // conversation the value passed on is the text "null", not a Kotlin null.
        val currentThreadId = getConversation()?.threadId.toString()
        // Null when the link comes from openSharedChannel, which passes no attachment.
        val attachmentId = linkAttachment?.attachmentId

        if (STWCallApi.isDirectModeActive()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("VoipCallUtilKt", "connectToSharedChannel"), "VOIP",
                "Direct Mode is active : connect to shared channel via link is not allowed ! "
            )
            Toast.makeText(context, R.string.voip_call_restricted_in_direct_mode, Toast.LENGTH_SHORT)
                .show()
        } else {
            MainApplication.mMainApplicationCoroutineScope.launch {
                STWMessagesApi.connectToSharedChannel(
                    context,
                    currentThreadId,
                    attachmentId,
                    link
                )
            }
        }
    }

    /**
     * Sends a video conference link. For conversationType 2 the conversation itself is the target;
     * for any other type a contact list of members followed by admins is built and sent with no
     * conversation. With no conversation, only a warning is logged.
     */
    fun createAndSendVideoConferenceLink(context: Context) {
        getConversation()?.let {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MessageActivityViewModel", "createAndSendVideoConferenceLink"),
                "MESSAGE",
                "size of membersOfConversation  = ${getMembersOfConversation()?.size} -- size of adminsOfConversation  = ${getAdminsOfConversation()?.size}"
            )
            if (it.conversationType == 2) {
                MessageUseCase.createAndSendVideoConferenceLink(context, null, getConversation())
            } else {
                // Members go in first and admins after; a null members or admins list simply adds
                // nothing, so an empty list can be sent.
                ArrayList<STWContact>().also { list ->
                    getMembersOfConversation()?.let { admins ->
                        list.addAll(
                            admins
                        )
                    }

                    getAdminsOfConversation()?.let { admins -> list.addAll(admins) }
                    MessageUseCase.createAndSendVideoConferenceLink(context, list, null)
                }
            }
        } ?: run {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MessageActivityViewModel", "createAndSendVideoConferenceLink"),
                "MESSAGE",
                "Conversation is Null "
            )
        }
    }

    /**
     * Runs the deletion in viewModelScope; the optional callback is passed through, so leaving the
     * screen can cancel the deletion before it reports back.
     */
    fun deleteConversation(context: Context, callback: ((Boolean) -> Unit)? = null) {
        viewModelScope.launch { deleteConversationOfViewModel(context, callback) }
    }

    /**
     * Deletes by the given conversationId only when a current conversation exists; a null
     * conversation logs a warning and returns. The work runs on Dispatchers.IO in the application
     * scope, so it can finish after this view model is cleared.
     */
    fun deleteEmptyConversation(conversationId: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessageActivityViewModel", "deleteEmptyConversation"), "MESSAGE", "Try to delete conversation if empty "
        )
        getConversation()
            ?: run {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("MessageActivityViewModel", "deleteEmptyConversation"), "MESSAGE", "conversation is null"
                ); return
            }
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
            this@MessageActivityViewModel.deleteEmptyConversationIfEmpty(conversationId)
        }
    }

    /**
     * Resets selection in the order operation id, list, flag, so observers of the flag see an
     * empty list when selection mode ends.
     */
    fun disableSelectionMode() {
        mOperationId = null
        selectedList.clear()
        isSelectionModeEnabled.set(false)
    }

    /**
     * Updates the shared observable, so every view bound to isCallBtnEnabled changes at once.
     */
    fun enableCallBtn(isEnabled: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessageActivityViewModel", "startOutgoingCall"), "MESSAGE", "isCallBtnEnabled = $isEnabled"
        )
        isCallBtnEnabled.set(isEnabled)
    }

    /**
     * Starts selection with the message the options dialog was opened for, together with the
     * chosen operation; calling it again while selecting appends another message and overwrites
     * the operation id.
     */
    fun enableSelectionMode(msg: STWBaseMessage, operationId: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessageActivityViewModel", "enableSelectionMode"), "MESSAGE",
            "enableSelectionMode with mOperationId = $operationId -- message id = ${msg.messageId}"
        )
        mOperationId = operationId
        selectedList.add(msg)
        isSelectionModeEnabled.set(true)
    }

    fun existActiveConfCall(): Boolean {
        // With no conversation the lookup receives a null id; whatever the call manager returns
        // for that is passed straight through.
        return STWCallManager.getInstance().existActiveAudioConferenceByThreadGroupId(getConversation()?.conversationId)
    }

    fun existActivePTTGroupCall(): Boolean {
        return STWCallManager.getInstance().existActivePTTGroupCallByThreadGroupId(getConversation()?.conversationId)
    }

    /**
     * Forwards the selected messages when attachments may be many. Operation 23 hands the live
     * selectedList to the transfer helper; 24 shares a copy on Dispatchers.IO; other ids do
     * nothing. An empty selection does nothing, and this path leaves selection mode on.
     */
    fun forwardMessageWithMultipleAttachment(
        context: Context,
        openSelectContacts: (Collection<Int>) -> Unit,
        showAlertSizeSelectedMessagesInvalid: () -> Unit,
        openEmailIntent: (String, String, ArrayList<Uri>) -> Unit
    ) {
        if (!selectedList.isNullOrEmpty()) {
            if (mOperationId == 23) {
                MessageForwardUitl.transferMultipleMessagesAndMultipleAttachmentsToContact(
                    context, selectedList, openSelectContacts, showAlertSizeSelectedMessagesInvalid
                )
            } else if (mOperationId == 24) {
                // The IO coroutine gets its own copy, so later changes to selectedList, such as a
                // clear from disableSelectionMode, do not change what is shared.
                val list = ArrayList<STWBaseMessage>().apply { addAll(selectedList) }
                viewModelScope.launch(Dispatchers.IO) {
                    MessageForwardUitl.shareMessages(context, list, openEmailIntent)
                }
            }

        }
    }

    /**
     * Same routing as the multi-attachment variant with the single-attachment helpers, but it
     * always ends selection mode after dispatching when the selection was non-empty, whatever the
     * operation id.
     */
    fun forwardMessageWithOnlyOneAttachment(
        context: Context,
        openSelectContacts: (String, Int?) -> Unit,
        showAlertSizeSelectedMessagesInvalid: () -> Unit,
        showAlertAttachmentLimitation: () -> Unit,
        openEmailIntent: (String, String, ArrayList<Uri>) -> Unit
    ) {
        if (!selectedList.isNullOrEmpty()) {
            if (mOperationId == 23) {
                MessageForwardUitl.transferMultipleMessageWithOneAttachmentToContact(
                    context,
                    selectedList,
                    openSelectContacts,
                    showAlertSizeSelectedMessagesInvalid,
                    showAlertAttachmentLimitation
                )
            } else if (mOperationId == 24) {
                // The copy is needed here because disableSelectionMode below clears selectedList
                // right after the coroutine is launched, before it has read the list.
                val list = ArrayList<STWBaseMessage>().apply { addAll(selectedList) }
                viewModelScope.launch(Dispatchers.IO) {
                    MessageForwardUitl.shareMessages(context, list, openEmailIntent)
                }
            }

            // Runs even for an operation id other than 23 or 24, so selection mode ends in every
            // case once something was selected.
            disableSelectionMode()
        }
    }

    /**
     * Pure delegation: pulls a conference link out of free text through STWCallApi.
     */
    fun getConferenceLinkFromText(text: String) =
        STWCallApi.getConferenceLinkFromText(text)

    fun getDraftMessage(context: Context, updateUi: (STWBaseMessage?) -> Unit) {
        // Nothing to load when the conversation is known to have no draft
        if (getConversation()?.hasDraft == false) return
        // A null conversation gets past the guard above, because null is not equal to false, but
        // the threadId let below skips the lookup, so updateUi is not called at all.
        viewModelScope.launch {
            getConversation()?.threadId?.let {
                // The thread id is narrowed to Int for the draft lookup; updateUi may receive null
                // when no draft is stored.
                updateUi(STWMessagesApi.getDraftMessageByConversationId(context, it.toInt()))
            }
        }
    }

    /**
     * Stops the shared audio player sessions when the screen's view model goes away, apart from
     * sessions kept for forwarding.
     */
    override fun onCleared() {
        super.onCleared()
        val attachmentStoped = AttachmentAudioPlayer.getInstance().holders
        var keyToRemoveForSavedAudio: String? = null
        // First pass: finds the session marked for instant replay; if several are marked, the last
        // key visited wins.
        for (key in attachmentStoped.keys) {
            (attachmentStoped[key] as AttachmentAudioSessionHolder?)?.let {
                if (it.isForInstantReplay) {
                    keyToRemoveForSavedAudio = key as String?
                }
            }
        }
        // Second pass: each session not marked for forwarding is stopped and removed from the
        // shared holders map. Only the instant-replay key gets true passed to stopPlay, so the
        // others are stopped with false.
        for (key in attachmentStoped.keys) {
            (attachmentStoped[key] as AttachmentAudioSessionHolder?)?.let {
                if (!it.isForForward) {
                    it.stopPlay(key == keyToRemoveForSavedAudio)
                    attachmentStoped.remove(key)
                }
            }
        }

    }

    /**
     * Read-only access to the floating button state; writes go through _floatingButtonModel.
     */
    fun getFloatingButtonModel(): StateFlow<FloatingButtonModel?> = floatingButtonModel

    fun getLoadingObservable(): ObservableBoolean = loadingObservable

    /**
     * Exposes the current selection operation id, null when no selection is running.
     */
    fun getMOperationId() = mOperationId

    fun getMSearchContent() = mSearchContent

    fun getMSearchPosition() = mSearchPosition

    fun getOnAudioPlayListener(): OnAudioPlayListener? = onAudioPlayListener

    fun getSelectedList() = selectedList

    fun getSessionUiEvent(): StateFlow<Any?> = sessionUiEvent

    /**
     * Uses the application context, not a screen context, to read the account's phone number
     * setting.
     */
    fun getUsePhoneNumbers(): Boolean = STWAccountManager.getInstance()
        .usePhoneNumbers(MainApplication.context)

    /**
     * Only audio and audio clip attachments get the playback listener; any other attachment, or
     * null, leaves the view untouched. The listener is attached from viewModelScope, so it runs on
     * the main dispatcher.
     */
    fun handleAudioPlayView(
        context: Context, view: AudioPlayerView, attachment: STWBaseAttachment?, messageId: Int = 0
    ) {
        if (attachment is STWAudioAttachment || attachment is STWAudioClipAttachment) {
            viewModelScope.launch {
                setAudioViewListener(context, view, messageId)
            }
        }
    }

    fun handleDraftMessage(
        context: Context, conversationId: Int, message: String?, attachment: Attachment?
    ) {
        // Passes false and a null callback to the draft API, so the caller does not learn whether
        // saving the draft worked.
        STWMessagesApi.handleDraftMessage(context, conversationId, message, attachment, false, null)
    }

    /**
     * Forwards the given message ids into the target conversation; a null id list skips the call,
     * and the completion callback is then never invoked.
     */
    fun handleForwardedMessage(
        context: Context, conversationId: Int?, messageIds: List<Int>?, completionCallback: CompletionCallback?
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessageActivityViewModel", "handleForwardedMessage"), "MESSAGE", "start forwarding message "
        )
        messageIds?.let {
            STWMessagesApi.forwardMessages(context, conversationId, it, completionCallback)
        }
    }

    fun handleVoiceMailPlayView(view: VoicemailPlayerView) {
        // Attaches the voicemail listener from viewModelScope, as handleAudioPlayView does for
        // audio views.
        viewModelScope.launch {
            setVoiceMailViewListener(view)
        }
    }

    /**
     * Logs the current thread id, then builds the floating push button in viewModelScope with the
     * given fragment manager.
     */
    fun initFloatingPushButtonModel(context: Context, fragmentManager: FragmentManager) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "MessageActivityViewModel", "initFloatingPushButtonModel"
            ), "MESSAGE", "mCurrentThreadId =  ${getConversation()?.threadId}"
        )
        viewModelScope.launch {
            handleFloatingPushButton(
                context, fragmentManager
            )
        }
    }

    /**
     * Adds participants in viewModelScope; the helper takes the participants first and the context
     * second, unlike this method's own parameter order.
     */
    fun inviteParticipants(
        context: Context, conversationId: Int, participants: List<STWContact>,
        callback: ((Boolean) -> Unit)?
    ) {

        STWLoggerHelper.LOGGER.d(
            Pair.create("MessageActivityViewModel", "inviteParticipants"), "MESSAGE", "inviteParticipants "
        )
        viewModelScope.launch {
            inviteParticipantsToConversation(
                participants,
                context,
                conversationId,
                callback
            )
        }
    }

    /**
     * Read-only view of the recording permission derived from the push-to-talk floor events.
     */
    fun isAudioRecordingAllowed(): StateFlow<Boolean> = isAudioRecordingAllowed

    /**
     * True when at least one of six call feature flags currently allows a call; it reads each
     * flow's current value once and does not wait for updates.
     */
    fun isCallAllowedForThisConversation(): Boolean {
        return isFreeCallAllowed.value || isVoipVideoAllowed().value || isCallOutAllowed.value || isCellularCallAllowed.value ||
                isBroadcastVideoAllowed.value || this.isConferenceCallAllowed().value
    }
    /**
     * Returns whichever observable instance is current, which changes if setCallBtnEnabled
     * replaces it.
     */
    fun isCallBtnEnabled(): ObservableBoolean = isCallBtnEnabled

    /**
     * Asks the injected CallSettings for a channels-allowed flow in viewModelScope, registering
     * the returned subscription with addDisposable as the other flag flows do.
     */
    val isChannelsAllowed: StateFlow<Boolean>
        get() = isChannelsAllowedUseCase.invoke(viewModelScope) {
            addDisposable(it)
        }

    /**
     * Exposes the injected CallSettings instance itself, not a flow.
     */
    fun isChannelsAllowedUseCase() = isChannelsAllowedUseCase

    /**
     * Wraps the private state as read-only on every call; all wrappers share the same underlying
     * value.
     */
    fun isConversationRecipientListFragmentVisible(): StateFlow<Boolean> = _isConversationRecipientListFragmentVisible.asStateFlow()

    /**
     * Flag flow from the contact API for showing disconnected users, built in the same way as the
     * call flags.
     */
    val isDisplayDisconnectedUserAllowed: StateFlow<Boolean>
        get() = STWContactApi.getAllowedFeaturesAsFlow("contact.feature.disconnected-user.visibility.allowed", viewModelScope) {
            addDisposable(it)
        }

    /**
     * Read by onItemLongClicked to decide what deletion the options dialog may offer.
     */
    val isEveryoneMessageDeletionAllowed: StateFlow<Boolean>
        get() = STWMessagesApi.getAllowedFeaturesAsFlow("everyone.message.deletion.feature.changed", viewModelScope) {
            addDisposable(it)
        }

    /**
     * One of the inputs of isCallAllowedForThisConversation, built from the call API like the
     * other flags.
     */
    val isFreeCallAllowed: StateFlow<Boolean>
        get() = STWCallApi.getAllowedFeaturesAsFlow("free.call.voip.feature.allowed", viewModelScope) {
            addDisposable(it)
        }

    /**
     * Pure check on the link text; it does not look at whether the shared channel feature is
     * allowed.
     */
    fun isLinkForSharedChannel(link: String) = STWCallApi.isSharedChannelLink(link)

    fun isSelectionModeEnabled(): ObservableBoolean = isSelectionModeEnabled

    /**
     * Collection reads the selection flag once and emits that value; WhileSubscribed with false as
     * the start value means a collector sees false until that read has run.
     */
    fun isSelectionModeEnabledFlow(): StateFlow<Boolean> = flow<Boolean> {
        emit(isSelectionModeEnabled.get())
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)

    /**
     * Checked by both openSharedChannel and the link branch of onAttachmentClick before a shared
     * channel connection is made.
     */
    val isSharedChannelViaLinkAllowed: StateFlow<Boolean>
        get() = STWCallApi.getAllowedFeaturesAsFlow(
            "voip.shared.channel.via.link.allowed", viewModelScope
        ) {
            addDisposable(it)
        }

    /**
     * Joins a call already in progress in the conversation. With no conversation it logs and
     * returns. It computes whether a push-to-talk call and a conference can each be joined, then
     * either offers a choice, joins the one that is possible, or does nothing.
     */
    fun joinCall(context: Context) {

        getConversation() ?: run {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MessageActivityViewModel", "startOutgoingCall"), "MESSAGE", "can not joinCall conversion is null "
            )
            return
        }
        val existActivePTTGroupCall = existActivePTTGroupCall()
        val existActiveConfCall = existActiveConfCall()

        // A push-to-talk call can be joined only when one runs in the conversation, none is
        // already active on this device for the conversation, and walkie-talkie is allowed.
        // Example: call in progress, no local call, feature allowed gives true; any one missing
        // gives false.
        val canJoinPTTCall = getConversation()?.isCallInProgress == true && !existActivePTTGroupCall && isWalkieTalkieAllowed().value

        // Same three-part rule for the audio conference, using the conference flag and the active
        // conference check.
        val canJoinConferenceCall = getConversation()?.isAudioConferenceInProgress == true && !existActiveConfCall && isConferenceCallAllowed().value
        STWLoggerHelper.LOGGER.i(
            Pair.create("MessageActivityViewModel", "initEvent"), "MESSAGE",
            "Join call button is pressed when canJoinPTTCall = $canJoinPTTCall and canJoinConferenceCall = $canJoinConferenceCall"
        )
        when {
            canJoinPTTCall && canJoinConferenceCall -> {
                val dialogOptionsList = arrayListOf(
                    ContextAction.WALKIE_TALKIE, ContextAction.CONFERENCE_CALL
                )
                // When both are joinable, the activity receives a PrepareCallOptions effect with
                // walkie-talkie and conference call as choices, together with a fixed resource id,
                // and picks the call type itself.
                setEffect {
                    MessagingUIEffect.MessagingActivityUIEffect.PrepareCallOptions(
                        Pair.create(dialogOptionsList, 2132017352)
                    )
                }
            }

            else -> {
                when {
                    // Call type 4 with isToJoinCall true; subtype 7 is passed on as the broadcast
                    // flag, which startOutgoingCall sends into isRobustStream.
                    canJoinPTTCall -> startOutgoingCall(
                        context, 4, isToJoinCall = true,
                        getConversation()?.conversationSubType == 7
                    )
                    // Call type 6 with isToJoinCall true, which startOutgoingCall passes on as
                    // isVideoCall. When neither call is joinable, no branch runs and nothing
                    // happens.
                    canJoinConferenceCall -> startOutgoingCall(
                        context, 6, isToJoinCall = true
                    )
                }
            }
        }
    }

    /**
     * Sends a mark-as-read request for the current thread. It returns early when there is no
     * conversation or when unreadCount is exactly 0; a null unreadCount does not equal 0, so the
     * request is still sent in that case.
     */
    fun markConversationAsRead(context: Context) {
        if (getConversation() == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MessageActivityViewModel", "markConversationAsRead"), "MESSAGE", "conversation is null"
            )
            return
        }
        if (getConversation()?.unreadCount?.toInt() == 0) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MessageActivityViewModel", "markConversationAsRead"), "MESSAGE", "no unread message in the given conversation"
            )
            return
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("MessageActivityViewModel", "markConversationAsRead"), "MESSAGE", "mark as read conversation request sent"
        )
        getConversation()?.threadId?.toInt()?.let { id ->
            STWMessagesApi.markConversationAsRead(context,
                id,
                object : OperationListener<MessagingError> {
                    override fun error(error: Error) {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create(
                                "MessageActivityViewModel",
                                "markConversationAsRead"
                            ), "MESSAGE", "mark as read request: error occurs : ${error.message}"
                        )
                    }

                    override fun success() {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "MessageActivityViewModel",
                                "markConversationAsRead"
                            ), "MESSAGE", "mark as read request has been sent to successfully."
                        )
                        // The unread separator is hidden only after the server confirms; on error
                        // it stays and only a warning is logged.
                        setUnreadSeparatorShown(false)
                    }
                })
        }
    }

    fun onAcknowledgmentClicked(context: Context, message: STWMGMMessage) {
        // Confirms reception of an acknowledgment-request message with a null callback, so the
        // result is not reported here.
        STWMessagesApi.confirmAckMessageReception(context, message.messageId, null)
    }

    /**
     * The short overloads fill the missing boxType, emergencyType and emergencyLevel with 0 and go
     * through the five-argument version.
     */
    fun onAttachmentClick(
        context: Context, attachment: STWBaseAttachment
    ) {
        onAttachmentClick(context, attachment, 0, 0, 0)
    }

    fun onAttachmentClick(
        context: Context, attachment: STWBaseAttachment, boxType: Int
    ) {
        onAttachmentClick(context, attachment, boxType, 0, 0)
    }

    fun onAttachmentClick(
        context: Context, attachment: STWBaseAttachment, boxType: Int, emergencyType: Int
    ) {
        onAttachmentClick(context, attachment, boxType, emergencyType, 0)
    }

    /**
     * Dispatches a tapped attachment by its type. Status 6 only logs that the file is not
     * available on disk; any other status opens, plays, transfers or connects, depending on the
     * attachment type. Types not listed fall through without any action.
     */
    fun onAttachmentClick(
        context: Context, attachment: STWBaseAttachment, boxType: Int, emergencyType: Int,
        emergencyLevel: Int
    ) {

        if (attachment.status != 6) {
            when (attachment) {
                is STWAudioAttachment -> {
                    // Audio toggles play or pause in the shared player by attachment id; the view
                    // intent built next is wrapped so that a failure is logged instead of thrown.
                    AttachmentAudioPlayer.getInstance()
                        .startOrPausePlayer(attachment.attachmentId.toString())
                    try {
                        attachment.uri?.let {
                            IntentUtil.createViewIntent(
                                context, it, "audio/*"
                            )
                        }
                    } catch (ex: Exception) {
                        STWLoggerHelper.LOGGER.e(
                            Pair.create("MessageActivityViewModel", "onAttachmentClick"), ex, "MESSAGE", "Error occurred when open attachment"
                        )
                    }
                }
                is STWAudioClipAttachment -> {
                    // Toggles the voice message output between the two audio settings
                    val voiceMessageAudioSettings =
                        STWMessagingManager.getInstance().getVoiceMessageAudioSettings(context)
                    // Only 0 and 1 are swapped for each other; any other stored setting is left as
                    // it is, yet the player is still notified below.
                    if (voiceMessageAudioSettings == 0) {
                        STWMessagingManager.getInstance().setVoiceMessageAudioSetting(
                            context, 1
                        )
                    } else if (voiceMessageAudioSettings == 1) {
                        STWMessagingManager.getInstance().setVoiceMessageAudioSetting(
                            context, 0
                        )
                    }
                    // Tells the shared player the output setting changed, so audio already playing
                    // can switch output.
                    AttachmentAudioPlayer.getInstance().notifyOutputChanged()
                }
                is STWCalendarAttachment -> {
                    MessageUseCase.openCalenderAttachmentDetails(context, attachment, boxType)
                }
                is STWContactAttachment -> {
                    MessageUseCase.openContactAttachmentDetails(context, attachment)
                }
                is STWFileAttachment -> {
                    MessageUseCase.openFileAttachment(context, attachment.uri, attachment.mimeType)
                }
                is STWGifAttachment -> {
                    attachment.uri?.let { MessageUseCase.openGifAttachmentViewer(context, it) }
                }
                is STWImageAttachment, is STWVideoAttachment -> {
                    // Images and videos with a status other than 5 go to transactionClicked, which
                    // starts or stops their transfer; status 5 opens the media preview in view
                    // mode with the attachment id as text.
                    if (attachment.status != 5) {
                        transactionClicked(context, attachment)
                    } else {
                        val uri: Uri? = attachment.uri
                        MessageUseCase.openMediaPreviewAttachment(context,
                            uri,
                            PreviewMode.VIEW_MODE,
                            0,
                            "",
                            "",
                            false,
                            attachment.attachmentId.toString())
                    }
                }
                is STWLinkAttachment -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("MessageActivityViewModel", "onAttachmentClick"), "MESSAGE", "Linked  Attachment is clicked "
                    )
                    // A link connects to a shared channel only when the feature flag is currently
                    // on and linkType is 2; every other link opens as a normal link.
                    if (isSharedChannelViaLinkAllowed.value && attachment.linkType == 2) {
                        connectToSharedChannel(context, attachment, attachment.link)
                    } else {
                        MessageUseCase.openLinkAttachment(context, attachment.link)
                    }
                }
                is STWLocationAttachment -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("MessageActivityViewModel", "onAttachmentClick"), "MESSAGE", "Location Attachment is clicked "
                    )
                    // Location is the only branch that uses the emergency type and level, so the
                    // shorter overloads pass 0 for both.
                    MessageUseCase.openLocationAttachment(context, attachment, emergencyType, emergencyLevel)
                }
                is STWSettingAttachment -> {
                    MessageUseCase.openSettingsAttachment(context, attachment)
                }
            }
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MessageActivityViewModel", "onAttachmentClick"), "MESSAGE", "not available in the disk"
            )
        }
    }

    fun onDeliveryClicked(context: Context, message: STWMGMMessage) {
        // Shows delivery details for the message, passing the current conversation, which may be
        // null.
        MessageUseCase.showDeliveryDetails(context, message.messageId, getConversation())
    }

    /**
     * A long press while not selecting opens the message options dialog and returns true, so the
     * view treats the long click as consumed. In selection mode it returns false and shows
     * nothing.
     */
    fun onItemLongClicked(context: Context, message: STWBaseMessage?): Boolean {
        if (!isSelectionModeEnabled.get()) {
            // Passing enableSelectionMode lets a dialog choice start selection with that message
            // and operation id; the resend lambda captures the context. The user's level falls
            // back to 0 when the own contact or its level is missing.
            MessageUseCase.showMessageOptionsDialog(
                context,
                message,
                getConversationBinding().conversationDenyTotransmit,
                getConversation(),
                ::enableSelectionMode,
                { messageId -> handleResendMessage(context, messageId) },
                myLevel = getMyContact()?.supervisorLevel ?: 0L,
                isEveryoneMessageDeletionAllowed = isEveryoneMessageDeletionAllowed.value
            )
            return true
        }
        return false
    }

    fun onReadMoreClicked(context: Context, message: STWBaseMessage) {
        // Opens the read-more screen with only the message id.
        MessageUseCase.goToReadMoreActivity(context, message.messageId)
    }

    fun onSenderClicked(context: Context, sender: STWSingleContact?) {
        // The sender may be null; the details helper receives it as it is, inside viewModelScope.
        viewModelScope.launch {
            openSenderDetails(sender, context)
        }
    }

    fun openRecipientDetails(context: Context, showParticipantList: () -> Unit = {}, callback: ((Boolean) -> Unit)?) {
        viewModelScope.launch {
            // Uses the conversation property from the base class; the callback and
            // showParticipantList are handed to the use case unchanged.
            ConversationUseCase.openRecipientDetail(context, conversation, showParticipantList, callback)
        }
    }

    /**
     * Connects only when the link is a shared channel link and the feature flag is on; other links
     * are ignored here. The application context is used because no screen context is passed in.
     */
    fun openSharedChannel(link: String) {
        if (isLinkForSharedChannel(link)) {
            if (isSharedChannelViaLinkAllowed.value) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MessageActivityViewModel", "LinkTrackingMovementMethod"), "MESSAGE",
                    "Shared channel feature is allowed and the link is for shared channel, connecting to Channel... "
                )
                val context = MainApplication.context
                connectToSharedChannel(context, null, link)
            } else {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MessageActivityViewModel", "LinkTrackingMovementMethod"), "MESSAGE",
                    "Shared channel feature is not allowed... "
                )
            }
        }
    }

    /**
     * Removes an admin by their first phone. A null contact, a contact with no phone, or an
     * unknown contact type ends with a RemoveAdminFromConversationError effect instead of a
     * request.
     */
    fun removeAdminFromConversation(context: Context, stwContact: STWContact?) {
        val listPhones: List<STWPhone?>? = when (stwContact) {
            null -> {
                setConversationRecipientListUIEffect {
                    MessagingUIEffect.ConversationRecipientListUIEffect.RemoveAdminFromConversationError(2132018731)
                }; return
            }
            is STWSubscriber -> {
                // A subscriber has at most one phone, wrapped into a list so both contact kinds
                // share the code below; a subscriber without a phone gives an empty list.
                val listP = ArrayList<STWPhone?>()
                stwContact.phone?.let { listP.add(it) }
                listP
            }
            is STWExternalContact -> {
                stwContact.phones
            }
            else -> {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ContactUtilKt", "getContactPhones"), "VIDEO_STREAMING", "contact is not valid"
                )
                null
            }
        }
        // Only the first phone is used, with its international number and fqdn. Example: an
        // external contact with two phones is removed through the first; an empty or null list
        // reaches the run branch and posts the error effect.
        listPhones?.takeIf { it.isNotEmpty() }?.let {
            val stwRecipientSingle = STWRecipientSingle(it[0]!!.internationalNumber, it[0]!!.fqdn)
            viewModelScope.launch {
                removeAdminFromConversationRequest(context, stwRecipientSingle)
            }
        } ?: run {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MessageActivityViewModel", "removeAdminFromConversation"), "MESSAGE", "phone is null"
            )
            setConversationRecipientListUIEffect {
                MessagingUIEffect.ConversationRecipientListUIEffect.RemoveAdminFromConversationError(2132018731)
            }
        }
    }

    /**
     * Removes a group from the conversation. A null contact posts the group error effect and
     * returns; otherwise the contact is treated as an STWGroup and its group id and display name
     * become the removal target.
     */
    fun removeGroupFromConversation(context: Context, stwContact: STWContact?) {
        if (stwContact == null) {
            setConversationRecipientListUIEffect {
                MessagingUIEffect.ConversationRecipientListUIEffect.RemoveGroupFromConversationError(2132018731)
            }; return
        }

        val stwRecipientGroups = ArrayList<STWRecipientGroup>()
        with(stwContact as STWGroup) {
            // A null group id adds nothing, so the list stays empty and the else branch below
            // posts the error effect.
            stwContact.groupId?.toLong()?.let {
                stwRecipientGroups.add(STWRecipientGroup(it, this.displayName))
            }
        }
        if (stwRecipientGroups.isNotEmpty()) {
            viewModelScope.launch {
                removeGroupFromConversationRequest(context, stwRecipientGroups)
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MessageActivityViewModel", "removeGroupFromConversation"), "MESSAGE", "list groups is empty"
            )
            setConversationRecipientListUIEffect {
                MessagingUIEffect.ConversationRecipientListUIEffect.RemoveGroupFromConversationError(2132018731)
            }
        }
    }

    /**
     * Same flow as removeAdminFromConversation, but it sends a member removal and posts
     * RemoveMemberFromConversationError on failure.
     */
    fun removeMemberFromConversation(context: Context, stwContact: STWContact?) {
        val listPhones: List<STWPhone?>? = when (stwContact) {
            null -> {
                setConversationRecipientListUIEffect {
                    MessagingUIEffect.ConversationRecipientListUIEffect.RemoveMemberFromConversationError(2132018731)
                }; return
            }

            is STWSubscriber -> {
                val listP = ArrayList<STWPhone?>()
                stwContact.phone?.let { listP.add(it) }
                listP
            }

            is STWExternalContact -> {
                stwContact.phones
            }

            else -> {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ContactUtilKt", "getContactPhones"), "VIDEO_STREAMING", "contact is not valid"
                )
                null
            }
        }
        // As for admins, only the first phone of a non-empty list identifies the member; an empty
        // or null list goes to the run branch.
        listPhones?.takeIf { it.isNotEmpty() }?.let {
            val stwRecipientSingle = STWRecipientSingle(it[0]!!.internationalNumber, it[0]!!.fqdn)
            viewModelScope.launch {
                removeMemberFromConversationRequest(context, stwRecipientSingle)
            }

        } ?: run {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MessageActivityViewModel", "removeMemberFromConversation"), "MESSAGE", "phone is null"
            )
            setConversationRecipientListUIEffect {
                MessagingUIEffect.ConversationRecipientListUIEffect.RemoveMemberFromConversationError(2132018731)
            }
        }
    }

    /**
     * Loads an attachment in viewModelScope and always calls updateUi, with null when the id is
     * null or no attachment is found.
     */
    fun retrieveAttachmentById(
        context: Context, attachmentId: Int?, updateUi: (STWBaseAttachment?) -> Unit

    ) {
        viewModelScope.launch {
            // A null id skips the lookup and updateUi receives null.
            updateUi(attachmentId?.let { STWAttachmentApi.getAttachmentById(context, it) })
        }
    }

    /**
     * Opens meeting room search and sends the chosen room's link into the conversation. Nothing is
     * launched unless both activity and requestCode are given; requestCode is only checked for
     * null and not passed on.
     */
    fun searchMeetingRoom(
        context: Context, activity: Activity? = null, requestCode: Int? = null
    ) {
        // Called with the result data; with no extras it does nothing, otherwise it reads the
        // selected room and sends its link in viewModelScope.
        val onMeetingRoomSelected: (Intent?) -> Unit = { data ->
            val extras: Bundle? = data?.extras
            if (extras != null) {
                // The extra is cast straight to STWMeetingRoom, so a result without that key fails
                // here instead of being skipped.
                val room = extras.getSerializable("selected_meeting_room") as STWMeetingRoom
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MessageActivityViewModel", "showConferenceOptions"), "MESSAGE", room.label
                )
                viewModelScope.launch {
                    sendMeetingRoomLinkToConversation(context, room)
                }
            }
        }
        val intent = Intent(context, SearchMeetingRoomActivity::class.java)
        if (activity != null && requestCode != null) {
            // The selected room comes back through the activity result registry
            val launcher = if (activity !is ComponentActivity) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ActivityForResultUtilKt", "startActivityForResult"), "APPLICATION",
                    "Your activity does not support the ActivityResultLauncher!"
                )
                null
            } else {
                // Registers on every call under the key "VoipUseCase"; only RESULT_OK results
                // reach onMeetingRoomSelected.
                activity.activityResultRegistry.register(
                    "VoipUseCase", ActivityResultContracts.StartActivityForResult()
                ) { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        onMeetingRoomSelected(result.data)
                    }
                }
            }
            launcher?.launch(intent)
        }
    }

    /**
     * Sends text, an attachment, or both. When the text is null or empty and there is no
     * attachment, nothing is launched and neither callback is called. The helper takes its
     * arguments in a different order, with showDialogWithAskAgain third.
     */
    fun sendMessage(
        context: Context,
        conversationId: Int?,
        textToSend: String?,
        attachmentToSend: Attachment?,
        withAck: Boolean,
        completionCallback: CompletionCallback,
        attachmentCallback: AttachmentCallback? = null,
        showDialogWithAskAgain: () -> Unit
    ) {
        if (!textToSend.isNullOrEmpty() || attachmentToSend != null) {
            viewModelScope.launch {
                sendMessageRequest(
                    context,
                    textToSend,
                    showDialogWithAskAgain,
                    conversationId,
                    attachmentToSend,
                    withAck,
                    completionCallback,
                    attachmentCallback
                )
            }
        }
    }

    /**
     * Replaces the observable instance instead of setting its value; bindings that hold the
     * earlier instance stop seeing changes.
     */
    fun setCallBtnEnabled(isCallBtnEnabled: ObservableBoolean) {
        this.isCallBtnEnabled = isCallBtnEnabled
    }

    /**
     * Replaces the loading observable; the loading methods set the new instance from then on.
     */
    fun setLoadingObservable(loadingObservable: ObservableBoolean) {
        this.loadingObservable = loadingObservable
    }

    /**
     * Sets the operation id directly, which changes the path the forwarding methods take without
     * touching selectedList.
     */
    fun setMOperationId(mOperationId: Int?) {
        this.mOperationId = mOperationId
    }

    fun setMSearchContent(mSearchContent: ObservableField<String>) {
        this.mSearchContent = mSearchContent
    }

    fun setMSearchPosition(mSearchPosition: Int?) {
        this.mSearchPosition = mSearchPosition
    }

    /**
     * Stores the callback startConference uses; a later call replaces it.
     */
    fun setMeetingRoomCallback(openRoom: OpenMeetingRoomLinkCallback) {
        openMeetingRoomLinkCallback = openRoom
    }

    fun setOnAudioPlayListener(onAudioPlayListener: OnAudioPlayListener?) {
        this.onAudioPlayListener = onAudioPlayListener
    }

    /**
     * Replaces the selection observable; onItemLongClicked and the selection methods then work on
     * the new instance.
     */
    fun setSelectionModeEnabled(isSelectionModeEnabled: ObservableBoolean) {
        this.isSelectionModeEnabled = isSelectionModeEnabled
    }

    /**
     * Builds the contact options with call actions and the conversation admins. The effect is
     * posted only when the pair's second part is non-empty, and it carries the whole pair together
     * with the contact.
     */
    fun showContactOptions(context: Context, contact: STWContact) {
        val items = getContactOptions(
            context, contact, getConversation(), withCallActions = true, admins = getAdminsOfConversation()
        )
        if (!items.second.isNullOrEmpty()) {
            setConversationRecipientListUIEffect {
                MessagingUIEffect.ConversationRecipientListUIEffect.PrepareContactOptions(items, contact)
            }
        }
    }

    fun startConference(link: String) {
        // Opens the room through the stored callback; without one the link is silently ignored.
        openMeetingRoomLinkCallback?.openRoom(link)
    }

    /**
     * Needs the thread id; with no conversation or no thread id it logs and returns without
     * launching.
     */
    fun startGeolocationActivity(context: Context) {
        val threadId = getConversation()?.threadId ?: run {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MessageActivityViewModel", "openConversation"), "MESSAGE", " threadId is null"
            )
            return
        }
        viewModelScope.launch {
            startGeolocation(context, threadId)
        }
    }

    /**
     * Starts a call of the given type for the current conversation: 1 free call, 2 video call, 4
     * push-to-talk, 6 conference. Any other type does nothing, and with no conversation only a
     * warning is logged.
     */
    fun startOutgoingCall(
        context: Context, callType: Int, isToJoinCall: Boolean, isBroadcastCall: Boolean = false
    ) {
        getConversation()?.let { conversation ->
            STWLoggerHelper.LOGGER.i(
                Pair.create("MessageActivityViewModel", "startOutgoingCall"), "MESSAGE", "startOutgoingCall , callType = $callType , isToJoinCall = $isToJoinCall"
            )
            when (callType) {
                1 -> {
                    startFreeCall(context, null, null, conversation)
                }

                2 -> {
                    startVideoCall(context, null, conversation)
                }

                4 -> {
                    // For conversationType 1 the members list is passed and the conversation is
                    // null; otherwise the conversation is passed and the members null.
                    // isToJoinCall becomes isAudioOnly and the broadcast flag becomes
                    // isRobustStream.
                    startPTTCall(
                        context, if (conversation.conversationType == 1) getMembersOfConversation()
                        else null, if (conversation.conversationType == 1) null else conversation,
                        isAudioOnly = isToJoinCall, isRobustStream = isBroadcastCall
                    )
                }

                6 -> {
                    // Same member-or-conversation choice as for push-to-talk; isToJoinCall becomes
                    // isVideoCall, so joinCall starts the conference with that flag set to true.
                    startConferenceCall(
                        context, if (conversation.conversationType == 1) getMembersOfConversation()
                        else null, if (conversation.conversationType == 1) null else conversation,
                        isVideoCall = isToJoinCall
                    )
                }
            }
        } ?: run {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MessageActivityViewModel", "startOutgoingCall"), "MESSAGE", "can not start Outgoing Call conversion is null "
            )
        }
    }

    fun startVideoConferenceWithRecipients(context: Context, contacts: List<STWContact>) {
        // Sends the link to the given contacts without a conversation, the same path
        // createAndSendVideoConferenceLink takes for conversation types other than 2.
        MessageUseCase.createAndSendVideoConferenceLink(context, contacts, null)

    }

    /**
     * Stops the alert tied to the conversation subtype, on Dispatchers.IO in viewModelScope.
     * Subtypes 3, 4 and 6 each call a different stop API; any other subtype, or no conversation,
     * does nothing. Results are only logged.
     */
    fun stopOnOffEmergencyAlert(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            when (getConversation()?.conversationSubType) {
                3 -> {
                    getConversation()?.threadId?.let {
                        // Subtype 3 passes the thread id as an Int and logs success or failure.
                        val result = STWEmergencyApi.stopEmergencyAlert(it.toInt())
                        if (result is ApiResult.Success) {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("MessageActivityViewModel", "onError"),
                                "MESSAGE",
                                "onSuccess stopping emergency alert"
                            )
                        } else {
                            // Every result that is not Success is treated as ApiResult.Error for
                            // the log message.
                            STWLoggerHelper.LOGGER.w(
                                Pair.create("MessageActivityViewModel", "onError"),
                                "MESSAGE",
                                "Error stopping emergency alert : ${(result as ApiResult.Error<Any>).error?.message}"
                            )
                        }
                    }
                }
                4 -> {
                    // Subtype 4 passes the thread id as text and waits for no result.
                    STWValviRoManager.getInstance()
                        .stopDradaVoAlert(context, getConversation()?.threadId.toString())
                }
                6 -> {
                    val conversationThreadId = getConversation()?.threadId.toString()
                    // Subtype 6 passes the thread id as text and logs both outcomes.
                    val result = STWEmergencyApi.stopEmergencyAmbientListeningAlert(conversationThreadId)
                    when (result) {
                        is ApiResult.Success -> STWLoggerHelper.LOGGER.d(
                            Pair.create("MessageActivityViewModel", "onError"),
                            "MESSAGE",
                            "onSuccess stopping emergency ambient listening alert " +
                                    "--> EMERGENCY_AMBIENT_LISTENING_BUTTON_STATE_CHANGED"
                        )
                        is ApiResult.Error -> {
                            STWLoggerHelper.LOGGER.w(
                                Pair.create("MessageActivityViewModel", "onError"),
                                "MESSAGE",
                                "Error stopping emergency ambient listening alert : ${result.error?.message}"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Subscribes, bound to lifecycleOwner, to message and conversation events, and hands the
     * subscription to addDisposable as well. The filter lets through only events whose
     * conversationId equals the bound conversation, except for auto-deletion completion, which
     * always passes. The listener then maps each event type to messageSent, messageReceived or
     * finishConversation.
     */
    fun subscriberForMessagingEvent(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        messageReceived: () -> Unit,
        messageSent: () -> Unit,
        finishConversation: () -> Unit
    ) {
        addDisposable(
            STWMessagesApi.subscribeFor(lifecycleOwner, *arrayOf(
                "message.sending", "message.received", "voip.message.inserted",
                "conversation.name.changed", "conversation.closed", "conversation.left", "conversation.deleted",
                "conversation.recipient.added", "conversation.recipient.left", "conversation.recipient.removed",
                "conversation.recipient.become.admin", "conversation.recipient.no.longer.admin",
                "message.auto.deletion.task.completed"
            ), filter = { event ->
                // Conversation events only pass when they belong to the displayed conversation
                when (event.type) {
                    "message.received" ->
                        (event as MessageReceived).conversationId == getConversationBinding().conversationId

                    "message.sending" ->
                        (event as MessageUpdated).conversationId == getConversationBinding().conversationId

                    "voip.message.inserted" ->
                        (event as MessageVoipEvents).conversationId == getConversationBinding().conversationId

                    "conversation.name.changed", "conversation.closed", "conversation.left", "conversation.deleted" ->
                        (event as ConversationUpdated).conversationId == getConversationBinding().conversationId

                    "conversation.recipient.added", "conversation.recipient.left", "conversation.recipient.removed" ->
                        (event as ConversationRecipientUpdated).conversationId == getConversationBinding().conversationId

                    "conversation.recipient.become.admin", "conversation.recipient.no.longer.admin" ->
                        (event as ConversationAdministratorUpdated).conversationId == getConversationBinding().conversationId

                    else -> true
                }
            }, listener = {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MessageActivityViewModel", "subscriberForMessagingEvent"),
                    "MESSAGE",
                    "new messaging event received ${it.type}"
                )

                when (it.type) {
                    "message.sending" -> messageSent()

                    "message.auto.deletion.task.completed" -> {
                        // Auto-deletion completion finishes the screen from viewModelScope, unlike
                        // conversation.deleted, which calls finishConversation directly.
                        viewModelScope.launch { finishConversation() }
                    }

                    "message.received" -> messageReceived()
                    "voip.message.inserted" -> {
                        (it as MessageVoipEvents).conversationId.takeIf {
                            // The id is compared again although the filter already did so; a match
                            // calls messageSent for outgoing messages and messageReceived
                            // otherwise.
                            it == getConversationBinding().conversationId
                        }?.also { _ ->
                            if (it.isOutgoing) messageSent()
                            else messageReceived()
                        }
                    }

                    "conversation.deleted" -> {
                        // Finishes only when the deleted conversation is the bound one, the same
                        // check the filter has already made.
                        if ((it as ConversationUpdated).conversationId == getConversationBinding().conversationId) {
                            finishConversation()
                        }
                    }

                    "conversation.name.changed", "conversation.closed", "conversation.left",
                    "conversation.recipient.added", "conversation.recipient.left", "conversation.recipient.removed",
                    "conversation.recipient.become.admin", "conversation.recipient.no.longer.admin" -> messageReceived()
                }
            })
        )
    }

    /**
     * Starts or stops the transfer of a tapped attachment; links and locations are ignored. Status
     * 1, 2 or 3 stops the transfer, a download when transferType is 1 and an upload otherwise. Any
     * other status starts one: a download for transferType 1, else an upload.
     */
    fun transactionClicked(context: Context, attachment: STWBaseAttachment) {
        if (attachment is STWLinkAttachment || attachment is STWLocationAttachment) return
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessageActivityViewModel", "transactionClicked"),
            "MESSAGE",
            "downloadClicked - attachment id =${attachment.attachmentId}"
        )
        when {
            (attachment.status == 2 || attachment.status == 3 || attachment.status == 1) -> {
                if (attachment.transferType != 1) {
                    TransactionUseCase.stopUploadingAttachment(context, attachment.attachmentId)
                } else {
                    TransactionUseCase.stopDownloadingAttachment(context, attachment.attachmentId)
                }
            }

            // Example: status 4 with transferType 1 starts a download with a progress callback
            // that does nothing; status 4 with transferType 0 reaches the upload branch below.
            attachment.transferType == 1 -> {
                TransactionUseCase.startDownloadAttachment(context, attachment.attachmentId, { _, _, _ -> })
            }

            else -> {
                // Upload success is only logged; an error with code 27 is logged as a file size
                // limit and posts an AttachmentError effect, and other errors are dropped.
                TransactionUseCase.startUploadAttachment(context,
                    attachment.attachmentId,
                    { _, _, _ -> },
                    { _ ->
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("MessageActivityViewModel", "transactionClicked"),
                            "MESSAGE",
                            "attachment uploading success =${attachment.attachmentId}"
                        )
                    },
                    { error ->
                        if ((error as? Error)?.code == 27) {
                            STWLoggerHelper.LOGGER.w(
                                Pair.create("MessageActivityViewModel", "transactionClicked"),
                                "MESSAGE",
                                "File size limit reached"
                            )
                            setEffect {
                                MessagingUIEffect.MessagingActivityUIEffect.AttachmentError(2132017269)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Loads messages from the server for the current conversation; with no conversation nothing
     * happens. handleDownload first gets the error label with true, the loading flag is raised,
     * and the loader then receives this view model.
     */
    fun tryFirstLoadMessagesFromServer(context: Context, handleDownload: (String?, Boolean) -> Unit) {
        getConversation()?.let { conversation ->
            STWLoggerHelper.LOGGER.i(
                Pair.create("MessageActivityViewModel", "tryFirstLoadMessagesFromServer"),
                "MESSAGE",
                "Loading request started."
            )
            handleDownload(context.getString(R.string.label_error_for_download_messages), true)
            loadingObservable.set(true)
            viewModelScope.launch {
                loadMessagesFromServer(
                    context, conversation, this@MessageActivityViewModel, handleDownload
                )
            }

        }
    }

    /**
     * Same start sequence as tryFirstLoadMessagesFromServer. The inner call has a different
     * parameter list, so it resolves to another function of this name, not back to this method;
     * its lambda calls handleDownload with false and a label read from the context it receives.
     */
    fun tryToLoadMoreFromServerMessage(context: Context, handleDownload: (String?, Boolean) -> Unit) {
        getConversation()?.let { conversation ->
            handleDownload(context.getString(R.string.label_error_for_download_messages), true)
            loadingObservable.set(true)
            viewModelScope.launch {
                tryToLoadMoreFromServerMessage(
                    context, conversation, this@MessageActivityViewModel
                ) { handleDownload(it.getString(R.string.label_error_for_download_messages), false) }
            }
        }
    }

    fun updateIsConversationRecipientListFragmentVisible(isVisible: Boolean) {
        // Writes the state read through isConversationRecipientListFragmentVisible.
        _isConversationRecipientListFragmentVisible.value = isVisible
    }

    /**
     * Picks the conversation's header icon in viewModelScope. It looks up a process by
     * conversationId, loads the template icon in variant 1 for a process and variant 2 otherwise,
     * and falls back to the themed process drawable when no bitmap comes back. updateUi always
     * gets isProcess.
     */
    fun updateProcessIcon(context: Context, updateUi: (Drawable?, Boolean) -> Unit) {
        viewModelScope.launch {
            val stwProcess = getConversation()?.conversationId?.let {
                STWProcessApi.getProcessByUUID(context, it)
            }
            val isProcess = stwProcess != null
            STWLoggerHelper.LOGGER.d(
                Pair.create("MessageActivityViewModel", "displayProcessIcon"),
                "MESSAGE",
                "process icon is enabled : $isProcess"
            )
            var bitmap: Bitmap? =
                getConversation()?.processTemplateIcon?.let {
                    // Example: a process is found and a template icon is set, so variant 1 is
                    // requested; with no process, variant 2 is requested; with no template icon
                    // the bitmap stays null and the fallback drawable is used.
                    if (!isProcess) STWTemplatesApi.geTemplateIcon(it, 2) as Bitmap?
                    else STWTemplatesApi.geTemplateIcon(it, 1) as Bitmap?
                }
            if (bitmap != null) {
                val drawable: Drawable = BitmapDrawable(context.resources, bitmap)
                updateUi(drawable, isProcess)
            } else {
                val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_messaging_processes_theme)
                updateUi(drawable, isProcess)
            }
        }
    }

    companion object {
        private const val CLASS_NAME = "MessageActivityViewModel"
        /**
         * Factory for ViewModelProvider that builds the view model with a new CallSettings;
         * screens that need another settings source must construct the view model themselves.
         */
        val factory = viewModelFactory {
            initializer {
                MessageActivityViewModel(
                    isChannelsAllowedUseCase = CallSettings(),
                )
            }
        }
    }
}
