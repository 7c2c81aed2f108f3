/*
 * Base view model shared by the messaging screens. It holds the current conversation, its admins
 * and members, the paging data for the message list and a loading flag, and it turns UI events
 * into work or into one-shot effects. Events enter through onEvent, which hands them to private
 * handlers. Those handlers either launch coroutines on viewModelScope that call top-level helpers,
 * passing this view model in, or send effects into one of two buffered channels, one for the
 * messaging activity and one for the recipient list, which the UI collects through receiveAsFlow.
 * The observation jobs for the conversation, its members and its admins each sit in a field, and
 * the old job is cancelled before a new one starts. ConversationBinding is a data-binding
 * observable whose button and permission flags are recomputed from conversation attributes,
 * members, admins and feature permissions.
 */
package com.dormeren.smartms.messaging.viewmodel

import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import app.config7.AppConfig
import app.network.NetworkSettingsHelper
import preferences.PreferenceHelper
import androidx.paging.PagingData
import app.util.FileUtil

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.util.Pair

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewModelScope

import com.dormeren.smartms.BR
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.messaging.util.ThreadUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Kotlin runs property initializers and the init block in the order they are written. The init
 * block at the end is the only place isGuest and conversationBinding get their first values, so
 * anything that reads them in an initializer above it would run too early.
 */
abstract class BaseMessagingViewModel : BaseViewModel() {
    /**
     * Typed Any? and seeded with an empty PagingData, so collectors must cast what they receive.
     * The flow is exposed read-only through getMessageListItems, but it is also a public val that
     * callers can write to directly.
     */
    val _messageListItems = MutableStateFlow<Any?>(PagingData.empty<Any>())
    /**
     * A var that set_loading can replace. A flow returned earlier by getLoading wraps the instance
     * that existed at that time, so after a replacement it keeps observing the old flow.
     */
    @JvmField var _loading = MutableStateFlow(false)
    /**
     * With a BUFFERED channel, send suspends only when the buffer is full. An effect sent while no
     * collector is active waits in the buffer and is delivered once, not replayed.
     */
    private val _uiEffect = Channel<MessagingUIEffect.MessagingActivityUIEffect>(Channel.BUFFERED)
    /**
     * Same delivery rules as _uiEffect, but this channel only carries events for the recipient
     * list screen.
     */
    private val _conversationRecipientListUiEffect =
        Channel<MessagingUIEffect.ConversationRecipientListUIEffect>(Channel.BUFFERED)

    /**
     * Only setConversation also pushes the value into _conversationFlow. Writing this JvmField
     * directly leaves that flow unchanged.
     */
    @JvmField
    var conversation: STWConversation? = null
    /**
     * Holds the running admins observation so that getAdminsOfConversation can cancel it before
     * starting another.
     */
    private var jobAdminsOfConversation: Job? = null
    /**
     * Holds the running conversation observation; getConversation replaces it.
     */
    private var jobConversationChanged: Job? = null
    /**
     * Read by onRecipientItemClicked and written through setAdminsOfConversation or directly as a
     * JvmField.
     */
    @JvmField
    var adminsOfConversation: List<STWSingleContact>? = null
    /**
     * Passed to the remove-member options effect; while it is null that effect is not sent.
     */
    @JvmField
    var membersOfConversation: List<STWContact>? = null
    /**
     * Runs on Dispatchers.IO, unlike the admins and conversation observations.
     */
    private var jobMembersOfConversation: Job? = null
    /**
     * Filled asynchronously by getMyContact(context), so it stays null until that coroutine
     * finishes.
     */
    private var myContact: STWSubscriber? = null
    @JvmField
    var unreadSeparatorShown = false
    /**
     * Cancelled whenever a new message load starts, so only the latest requested position keeps
     * loading.
     */
    private var loadingJob: Job? = null
    /**
     * Computed once in init and never recomputed afterwards.
     */
    private val isGuest: Boolean
    /**
     * Starts with no attachment and no contact name; getMyContact later fills contactName.
     */
    private val _updateAttachmentUi = MutableStateFlow(
        AttachmentUiState(
            attachment = null,
            contactName = null,
            isSettingsType = false
        )
    )
    /**
     * Read-only view returned by getUpdateAttachmentUi.
     */
    private val updateAttachmentUi = _updateAttachmentUi.asStateFlow()
    /**
     * Defaults to a no-op lambda. Here it is only stored and returned through its getter and
     * setter.
     */
    private var onConversationChanged: (conversation: STWConversation?) -> Unit = { }

    /**
     * Starts at null and changes only through setConversation.
     */
    private val _conversationFlow = MutableStateFlow<STWConversation?>(null)

    /**
     * Assigned in init with the user-availability permission as it stood at construction time.
     */
    @JvmField
    var conversationBinding: ConversationBinding

    /**
     * Delegates to the attachment manager, which reads the limit using the given context.
     */
    fun getVideoMaxSize(context: Context): Long {
        return STWAttachmentManager.getInstance()
            .getMessageAttachmentMaxSize(context)
    }

    /**
     * When attachmentUri is null the coroutine does nothing and sendMessage is never called.
     * Otherwise a MediaPreviewSender is built and invoked as a function inside the coroutine.
     */
    fun handleMediaPreviewResult(
        context: Context,
        attachmentUri: Uri?,
        mimeType: String? = null,
        sendMessage: (attachment: Attachment?) -> Unit
    ) {
        viewModelScope.launch {
            attachmentUri?.let { MediaPreviewSender(
                mimeType,
                context,
                it,
                sendMessage
            )() }
        }
    }

    /**
     * Returns true only when the ask-again dialog has been shown, so the caller can stop its own
     * flow. All four conditions must hold: the option is on, the user's availability value is not
     * 0, the stored ask-again preference is true, and some member is a group with
     * availableOnlyRecipient set that the user belongs to. For example, availability 1, preference
     * true and one such group gives the dialog and true; if any one of these fails, the result is
     * false and no callback runs.
     */
    fun handleOnlyAvailableRecipientsOptionWithStateBusy(
        context: Context,
        isOnlyAvailableRecipient: Boolean,
        members: List<STWContact>?,
        showDialogWithAskAgain: () -> Unit
    ): Boolean {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "handleOnlyAvailableRecipientsOptionWithStateBusy"),
            TAG,
            "onlyAvailableRecipient = $isOnlyAvailableRecipient"
        )
        if (isOnlyAvailableRecipient) {
            // True when the stored availability equals 0L; any other value counts as not available
            // here.
            val myAvailability = STWAccountSettings.getInstance().getUserAvailability(context) == 0L
            // Shares its key with changeUserAvailability. Until a value is stored,
            // AppConfig.enablePushNotifications is used as the default.
            val askAgainUserAvailability = PreferenceHelper.getInstance(context)
                .getBoolean("ask_again_user_availability", AppConfig.enablePushNotifications)
            // A null members list counts as no such group.
            val belongToGroupWithReachOnlyAvailableUsersOption =
                members?.any { it is STWGroup && it.availableOnlyRecipient && it.isMember } ?: false
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "handleOnlyAvailableRecipientsOptionWithStateBusy"),
                TAG,
                "belongToGroupWithReachOnlyAvailableUsersOption = $belongToGroupWithReachOnlyAvailableUsersOption -- myAvailability = $myAvailability -- askAgainUserAvailability = $askAgainUserAvailability"
            )
            // Each logged value above feeds this check, so the log line shows exactly why the
            // dialog did or did not appear.
            if (!myAvailability && askAgainUserAvailability && belongToGroupWithReachOnlyAvailableUsersOption) {

                showDialogWithAskAgain.invoke()
                return true
            }
        }
        return false
    }

    /**
     * The ask-again flag is stored every time. The availability is written as 0 only when
     * withRequestSip is true, and that is the value
     * handleOnlyAvailableRecipientsOptionWithStateBusy treats as available.
     */
    fun changeUserAvailability(
        context: Context,
        askAgain: Boolean,
        withRequestSip: Boolean,
    ) {
        PreferenceHelper.getInstance(context)
            .putBoolean("ask_again_user_availability", askAgain)
        if (withRequestSip) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "changeUserAvailability"),
                TAG,
                " newUserAvailabilityValue = 0"
            )
            STWAccountSettings.getInstance()
                .updateUserAvailability(context, 0,
                    null
                )
        }
    }

    /**
     * Starts the video lookup in viewModelScope; updateUi is passed to the request helper to
     * report the result.
     */
    fun retrieveVideoFromData(
        data: Intent?,
        updateUi: (attachment: Attachment?) -> Unit
    ) {
        viewModelScope.launch {
            retrieveVideoFromDataRequest(
                data,
                updateUi
            )
        }
    }

    /**
     * The checks run in a fixed order. An outgoing video session found by the loop sends its own
     * call error first. After that, any live or video call, or an audio mode of ringtone or
     * in-call, sends the other error. Each refusal returns false after queuing its effect.
     */
    fun canOpenCamera(context: Context): Boolean {
        var inCommunication = false
        val am: AudioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when (am.mode) {
            // Only MODE_RINGTONE and MODE_IN_CALL set the flag; every other audio mode leaves it
            // false.
            AudioManager.MODE_RINGTONE, AudioManager.MODE_IN_CALL -> inCommunication = true
        }
        val listRunningVideoCall =
            STWCallManager.getInstance().allLiveVideoStreaming
        // The first outgoing session found ends the method, so at most one error effect is sent.
        for (stwVCall in listRunningVideoCall) {
            if (stwVCall.isSessionOutgoing) {
                setEffect { MessagingUIEffect.MessagingActivityUIEffect.CallError(2132017366) }
                return false
            }
        }
        if (STWCallManager.getInstance().containsLiveOrVideoCall() || inCommunication) {
            setEffect { MessagingUIEffect.MessagingActivityUIEffect.CallError(2132018229) }
            return false
        }
        return true
    }

    /**
     * Contacts that are not single contacts are ignored, and nothing is sent for them. A
     * subscriber gives a list holding its one phone, or an empty list if it has none. An external
     * contact gives its phones, and any other single contact gives null. Nothing is added here;
     * the confirmation effect leads the UI to send OnAddAdminToConversationConfirmed with the
     * chosen phones.
     */
    private fun onAddAdminToConversation(contact: STWContact?, selectedPhones: List<STWPhone>?) {
        if (contact is STWSingleContact) {
            // Without a selection, all phones of the contact are proposed
            val phones: List<STWPhone>? = selectedPhones ?: when (contact) {
                is STWSubscriber -> ArrayList<STWPhone>().apply { contact.phone?.let { add(it) } }
                is STWExternalContact -> contact.phones
                else -> {
                    // The log labels name a contact utility, not this class.
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("ContactUtilKt", "getContactPhones"),
                        "VIDEO_STREAMING",
                        "contact is not valid"
                    )
                    null
                }
            }
            setConversationRecipientListUIEffect {
                MessagingUIEffect.ConversationRecipientListUIEffect.AdminAssignmentToConversationConfirmation(
                    contact,
                    phones
                )
            }
        }
    }

    /**
     * The loading flag is raised before any check. On the failure paths it is lowered again before
     * the error effect is sent. On the success path it is left raised when the coroutine is
     * launched.
     */
    private fun onAddAdminToConversationConfirmed(
        context: Context,
        phones: List<STWPhone>? = null,
        exitFromConversation: Boolean = false
    ) {
        _loading.update { true }
        if (phones != null && phones.isNotEmpty()) {
            // One recipient per phone, in the same order, built from the phone's international
            // number and fqdn.
            val recipients = phones.map { STWRecipientSingle(it.internationalNumber, it.fqdn) }
            if (recipients.isNotEmpty()) {
                viewModelScope.launch {
                    AddAdminToConversationConfirmed(
                        this@BaseMessagingViewModel,
                        exitFromConversation,
                        context,
                        recipients
                    )()
                }
            } else {
                STWLoggerHelper.LOGGER.w(
                    Pair.create(CLASS_NAME, "addAdminToConversation"),
                    TAG,
                    "recipients is null"
                )
                _loading.update { false }
                setConversationRecipientListUIEffect {
                    MessagingUIEffect.ConversationRecipientListUIEffect.AddAdminToConversationError(2132018731)
                }
            }
            // Returning here keeps the non-empty path from falling through to the shared error
            // below.
            return
        }
        // Reached when phones is null or empty.
        _loading.update { false }
        setConversationRecipientListUIEffect {
            MessagingUIEffect.ConversationRecipientListUIEffect.AddAdminToConversationError(2132018731)
        }
    }

    /**
     * Uses the application context, not a screen context. The loading flag stays raised until the
     * callback runs, and both outcomes lower it.
     */
    private fun onAddOrRemoveContact(contact: STWContact) {
        _loading.update { true }
        val context = MainApplication.context
        addOrRemoveContact(context, contact) { result ->
            if (result is ApiResult.Success) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "addOrRemoveContact"),
                    "CONTACT",
                    "addOrRemove contact: SUCCESS"
                )
                _loading.update { false }
            } else {
                val errorResult = result as ApiResult.Error<Boolean>
                STWLoggerHelper.LOGGER.e(
                    Pair.create(CLASS_NAME, "onAddOrRemoveContactClick"),
                    "CONTACT",
                    "addOrRemoveContact request: Error = ${errorResult.error?.message}"
                )
                _loading.update { false }
                // A default error id that is swapped only when the error code is
                // MAX_LIMIT_REACHED; a null error keeps the default.
                var messageError = 2132018731
                val error = errorResult.error
                if (error != null && error.code == ContactErrorKt.ErrorCode.MAX_LIMIT_REACHED) {
                    messageError = 2132017200
                }
                setConversationRecipientListUIEffect {
                    MessagingUIEffect.ConversationRecipientListUIEffect.AddOrRemoveContactError(messageError)
                }
            }
        }
    }

    /**
     * When offline, isNetworkAvailable has already sent the connectivity effect, so the method
     * only returns. Single contacts get the member removal options along with the current members
     * list. Any other contact, such as a group, gets the group removal options.
     */
    private fun onRemoveMemberOrGroupFromConversation(contact: STWContact) {
        val context = MainApplication.context
        if (isNetworkAvailable(context).not()) {
            return
        }
        if (contact is STWSingleContact) {
            membersOfConversation?.let {
                setConversationRecipientListUIEffect {
                    MessagingUIEffect.ConversationRecipientListUIEffect.PrepareRemoveMemberFromConversationOptions(
                        contact,
                        it
                    )
                }
            }
        } else {
            setConversationRecipientListUIEffect {
                MessagingUIEffect.ConversationRecipientListUIEffect.PrepareRemoveGroupFromConversationOptions(contact)
            }
        }
    }

    /**
     * Besides the network check, only single contacts produce the removal options effect; other
     * contacts get no response.
     */
    private fun onRemoveAdminFromConversation(contact: STWContact) {
        val context = MainApplication.context
        if (isNetworkAvailable(context).not()) {
            return
        }
        if (contact is STWSingleContact) {
            setConversationRecipientListUIEffect {
                MessagingUIEffect.ConversationRecipientListUIEffect.PrepareRemoveAdminFromConversationOptions(contact)
            }
        }
    }

    /**
     * Admins come first, then members. A null list is skipped, and a contact present in both lists
     * appears twice.
     */
    private fun onRecipientItemClicked() {
        val context = MainApplication.context
        if (isNetworkAvailable(context).not()) {
            return
        }
        val participants = ArrayList<STWContact>()
        adminsOfConversation?.let { participants.addAll(it) }
        membersOfConversation?.let { participants.addAll(it) }
        setConversationRecipientListUIEffect {
            MessagingUIEffect.ConversationRecipientListUIEffect.OpenSelectedContact(participants)
        }
    }

    /**
     * Only asks for confirmation; the close itself runs when OnCloseGroupConversationConfirmed
     * arrives.
     */
    private fun onCloseConversationButtonClicked() {
        setConversationRecipientListUIEffect {
            MessagingUIEffect.ConversationRecipientListUIEffect.CloseGroupConversationConfirmation
        }
    }

    /**
     * Runs closeGroupConversationCoroutine in viewModelScope with no network check of its own.
     */
    private fun onCloseGroupConversationConfirmed() {
        viewModelScope.launch {
            closeGroupConversationCoroutine()
        }
    }

    /**
     * Public so it can be called directly as well as through onEvent. Without a network
     * connection, or with no current conversation, nothing is launched.
     */
    fun onExitConversationConfirmed() {
        val context = MainApplication.context
        if (isNetworkAvailable(context).not()) {
            return
        }
        conversation?.let {
            viewModelScope.launch {
                exitConversationCoroutine(it)
            }
        }
    }

    fun stopCurrentCalls(context: Context) {
        // With no conversation, toString on the null receiver gives the text "null", and that text
        // is the key used for the lookup.
        val activeVoipSessionByThreadId: VoipSessionItem? = STWCallManager.getInstance()
            .getActiveVoipSessionByThreadId(context, conversation?.threadId.toString())
        // The non-null assertion on sessionId below relies on this check.
        if (activeVoipSessionByThreadId != null && activeVoipSessionByThreadId.sessionId != null) {
            val callWithID: STWVCall? = STWCallManager.getInstance()
                .getCallWithID(activeVoipSessionByThreadId.sessionId!!)
            // The call found by id is passed on as it is, even if the lookup returned null.
            STWCallManager.getInstance().stopCall(context, callWithID)
        }
    }

    /**
     * Every handler that needs a context takes MainApplication.context, not one from the caller.
     */
    fun onEvent(
        event: MessagingEvent
    ) {
        when (event) {
            MessagingEvent.OnExitConversationConfirmed -> onExitConversationConfirmed()
            is MessagingEvent.OnRemoveAdminFromConversation -> onRemoveAdminFromConversation(event.contact)
            is MessagingEvent.OnRemoveMemberOrGroupFromConversation -> onRemoveMemberOrGroupFromConversation(
                event.contact
            )
            is MessagingEvent.OnAddAdminToConversation -> onAddAdminToConversation(
                event.contact,
                event.selectedPhones
            )
            is MessagingEvent.OnAddOrRemoveContact -> onAddOrRemoveContact(
                event.contact
            )
            MessagingEvent.OnCloseConversationButtonClicked -> onCloseConversationButtonClicked()
            MessagingEvent.OnRecipientItemClicked -> onRecipientItemClicked()
            MessagingEvent.OnCloseGroupConversationConfirmed -> onCloseGroupConversationConfirmed()
            is MessagingEvent.OnReloadMessageList ->
                conversation?.let {
                    val context = MainApplication.context
                    getMessagesByConversationId(
                        context,
                        it,
                        event.messagePosition
                    )
                }
            is MessagingEvent.OnAddAdminToConversationConfirmed -> onAddAdminToConversationConfirmed(
                MainApplication.context,
                event.phones,
                event.exitFromConversation
            )
        }
    }

    /**
     * Casts the fetched contact to STWSubscriber?, stores it, and then copies its display name
     * into the attachment state.
     */
    fun getMyContact(context: Context) {
        viewModelScope.launch {
            myContact = STWContactApi.getMyContactSuspended(context) as STWSubscriber?
            _updateAttachmentUi.update { it.copy(contactName = myContact?.displayName) }
        }
    }

    fun setUnreadSeparatorShown(unreadSeparatorShown: Boolean) {
        this.unreadSeparatorShown = unreadSeparatorShown
    }

    /**
     * Besides returning the state, it queues a connectivity error effect when offline. This is why
     * its callers simply return on false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val isNetworkAvailable = NetworkSettingsHelper.isConnected(context)
        if (isNetworkAvailable.not()) {
            setEffect {
                MessagingUIEffect.MessagingActivityUIEffect.NetworkConnectivityError(
                    Pair.create(2132017897, 2132018542)
                )
            }
        }
        return isNetworkAvailable
    }

    /**
     * The previous observation is always cancelled, even when conversationId is null; in that case
     * no new job starts. toInt on an Int returns the same value.
     */
    fun getConversation(
        context: Context,
        lifecycle: Lifecycle,
        conversationId: Int?,
        onConversationChangedCallback: (conversation: STWConversation?) -> Unit
    ) {
        cancelJobConversationChanged()
        conversationId?.toInt()?.let {
            jobConversationChanged = viewModelScope.launch {
                observeConversation(
                    lifecycle,
                    context,
                    it,
                    this@BaseMessagingViewModel,
                    onConversationChangedCallback
                )
            }
        }
    }

    /**
     * Same cancel-then-start pattern as getConversation, but the observation runs on
     * Dispatchers.IO.
     */
    fun getMembersOfConversation(
        context: Context,
        lifeCycle: Lifecycle,
        conversationId: Int?,
        onMembersOfConversationChangedCallback: (members: List<STWContact>?) -> Unit
    ) {
        cancelJobMembersOfConversation()
        conversationId?.toInt()?.let {
            jobMembersOfConversation = viewModelScope.launch(Dispatchers.IO) {
                observeMembersOfConversation(
                    lifeCycle,
                    context,
                    it,
                    this@BaseMessagingViewModel,
                    onMembersOfConversationChangedCallback
                )
            }
        }
    }

    /**
     * Same pattern again, on viewModelScope's default dispatcher.
     */
    fun getAdminsOfConversation(
        context: Context,
        lifeCycle: Lifecycle,
        conversationId: Int?,
        onAdminsOfConversationChangedCallback: (admins: List<STWSingleContact>?) -> Unit
    ) {
        cancelJobAdminsOfConversation()
        conversationId?.toInt()?.let {
            jobAdminsOfConversation = viewModelScope.launch {
                observeAdminsOfConversation(
                    lifeCycle,
                    context,
                    it,
                    this@BaseMessagingViewModel,
                    onAdminsOfConversationChangedCallback
                )
            }
        }
    }

    /**
     * Cancelling the previous load first means a quick series of reloads leaves only the last
     * position loading, on Dispatchers.IO.
     */
    private fun getMessagesByConversationId(
        context: Context,
        conversation: STWConversation,
        messagePosition: Int? = null
    ) {
        loadingJob?.cancel()
        loadingJob = viewModelScope.launch(Dispatchers.IO) {
            MessagesByConversationLoader(
                context,
                conversation,
                messagePosition,
                this@BaseMessagingViewModel
            )()
        }
    }

    /**
     * The field is cleared whether or not the job was still active, so a finished job is also
     * forgotten.
     */
    private fun cancelJobAdminsOfConversation() {
        jobAdminsOfConversation?.let {
            if (it.isActive) {
                it.cancel()
            }
            jobAdminsOfConversation = null
        }
    }

    /**
     * Same rule as cancelJobAdminsOfConversation, for the members job.
     */
    private fun cancelJobMembersOfConversation() {
        jobMembersOfConversation?.let {
            if (it.isActive) {
                it.cancel()
            }
            jobMembersOfConversation = null
        }
    }


    /**
     * Same rule, for the conversation job.
     */
    private fun cancelJobConversationChanged() {
        jobConversationChanged?.let {
            if (it.isActive) {
                it.cancel()
            }
            jobConversationChanged = null
        }
    }

    /**
     * contactPermissionRequired defaults to a no-op, so callers that do not handle contact
     * permissions can leave it out.
     */
    fun retrieveAttachmentFromData(
        context: Context,
        data: Intent?,
        updateUi: (attachment: Attachment?) -> Unit,
        openMediaPreview: (uri: Uri) -> Unit,
        contactPermissionRequired: () -> Unit = { }
    ) {
        viewModelScope.launch {
            retrieveAttachmentCoroutine(
                data,
                context,
                openMediaPreview,
                updateUi,
                contactPermissionRequired
            )
        }
    }

    /**
     * Starts the contact lookup in viewModelScope; updateUi is passed to retrieveContactCoroutine
     * to report the attachment.
     */
    fun retrieveContactFromData(
        context: Context,
        data: Intent?,
        updateUi: (attachment: Attachment?) -> Unit
    ) {
        viewModelScope.launch {
            retrieveContactCoroutine(
                data,
                updateUi,
                context
            )
        }
    }

    /**
     * Starts the calendar lookup in viewModelScope; updateUi is passed to
     * retrieveCalendarCoroutine to report the attachment.
     */
    fun retrieveCalendarFromData(
        context: Context,
        data: Intent?,
        updateUi: (attachment: Attachment?) -> Unit
    ) {
        viewModelScope.launch {
            retrieveCalendarCoroutine(
                data,
                updateUi,
                context
            )
        }
    }

    /**
     * Unlike the other retrieve methods, this one reports a Uri instead of an Attachment.
     */
    fun retrieveImageUriFromData(
        context: Context,
        data: Intent?,
        updateUi: (uri: Uri?) -> Unit
    ) {
        viewModelScope.launch {
            retrieveImageUriCoroutine(
                context,
                data,
                updateUi
            )
        }
    }

    fun retrieveOtherAttachmentFromUri(
        context: Context,
        uri: Uri?,
        uriType: String? = null,
        updateUi: (attachment: Attachment?) -> Unit, sendMessage: (attachment: Attachment?) -> Unit = { },
        contactPermissionRequired: (String) -> Unit = { }
    ) {
        // A given uriType takes priority. Otherwise the MIME type is detected on the caller's
        // thread before the coroutine starts.
        val type = uriType ?: FileUtil.getMimeType(
            context,
            uri
        )

        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "retrieveOtherAttachmentFromUri"),
            TAG,
            "get Attachment from uri = $uri -- type = $type"
        )
        viewModelScope.launch {
            retrieveOtherAttachmentFromUriRequest(
                type,
                sendMessage,
                uri,
                updateUi,
                this@BaseMessagingViewModel,
                context,
                contactPermissionRequired
            )
        }
    }

    /**
     * The result reaches the caller only through callback, which is called from the launched
     * helper.
     */
    fun addOrRemoveContact(
        context: Context,
        stwContact: STWContact,
        callback: (result: ApiResult<Boolean>?) -> Unit
    ) {
        viewModelScope.launch {
            addOrRemoveContactWithCallback(
                context,
                stwContact,
                callback
            )
        }
    }

    /**
     * Writes only the view-model field; the binding's admin list is updated separately through
     * ConversationBinding.setAdmins.
     */
    fun setAdminsOfConversation(adminsOfConversation: List<STWSingleContact>?) {
        this.adminsOfConversation = adminsOfConversation
    }

    fun setMembersOfConversation(membersOfConversation: List<STWContact>?) {
        this.membersOfConversation = membersOfConversation
    }

    /**
     * Keeps the field and _conversationFlow in step; a null value clears both.
     */
    fun setConversation(conversation: STWConversation?) {
        this.conversation = conversation
        _conversationFlow.update { conversation }
    }


    fun getAdminsOfConversation(): List<STWSingleContact>? {
        return adminsOfConversation
    }

    fun getMembersOfConversation(): List<STWContact>? {
        return membersOfConversation
    }


    fun getConversation(): STWConversation? {
        return conversation
    }

    fun getConversationBinding(): ConversationBinding {
        return conversationBinding
    }

    fun getJobMembersOfConversation(): Job? {
        return jobMembersOfConversation
    }

    /**
     * Replacing the job here does not cancel the one it replaces.
     */
    fun setJobMembersOfConversation(jobMembersOfConversation: Job?) {
        this.jobMembersOfConversation = jobMembersOfConversation
    }

    /**
     * Like setJobMembersOfConversation, this does not cancel the job it replaces.
     */
    fun setJobAdminsOfConversation(jobAdminsOfConversation: Job?) {
        this.jobAdminsOfConversation = jobAdminsOfConversation
    }

    fun getJobAdminsOfConversation(): Job? {
        return jobAdminsOfConversation
    }

    fun getOnConversationChanged(): (conversation: STWConversation?) -> Unit {
        return onConversationChanged
    }

    fun setOnConversationChanged(onConversationChanged: (conversation: STWConversation?) -> Unit) {
        this.onConversationChanged = onConversationChanged
    }

    fun getMyContact(): STWSubscriber? {
        return myContact
    }

    fun setMyContact(myContact: STWSubscriber?) {
        this.myContact = myContact
    }

    fun getUnreadSeparatorShown(): Boolean {
        return unreadSeparatorShown
    }

    fun isGuest(): Boolean {
        return isGuest
    }

    fun getUpdateAttachmentUi() = updateAttachmentUi

    /**
     * The builder runs right away on the caller's thread. Only the send is launched, so callers
     * never suspend.
     */
    fun setEffect(builder: () -> MessagingUIEffect.MessagingActivityUIEffect) {
        val effectValue = builder()
        viewModelScope.launch {
            _uiEffect.send(effectValue)
        }
    }

    /**
     * Same pattern as setEffect, aimed at the recipient list channel.
     */
    fun setConversationRecipientListUIEffect(builder: () -> MessagingUIEffect.ConversationRecipientListUIEffect) {
        val effectValue = builder()
        viewModelScope.launch {
            _conversationRecipientListUiEffect.send(effectValue)
        }
    }

    fun getMessageListItems() = _messageListItems.asStateFlow()
    /**
     * With receiveAsFlow, each effect goes to a single collector; several collectors would split
     * the effects between them instead of each getting a copy.
     */
    fun getUiEffect() = _uiEffect.receiveAsFlow()
    fun getConversationRecipientListUiEffect() = _conversationRecipientListUiEffect.receiveAsFlow()

    fun getLoading() = _loading.asStateFlow()

    /**
     * Gives out the mutable flow itself, so callers can change the loading state directly.
     */
    fun get_loading(): MutableStateFlow<Boolean> {
        return _loading
    }

    /**
     * Swaps the instance; flows obtained earlier from getLoading do not follow the swap.
     */
    fun set_loading(loading: MutableStateFlow<Boolean>) {
        this._loading = loading
    }

    fun getConversationFlow() = _conversationFlow.asStateFlow()

    fun setConversationBinding(lookup: ConversationBinding) {
        this.conversationBinding = lookup
    }

    /**
     * Each permission method asks the API for a flow keyed by a feature string. Each one passes a
     * lambda that registers whatever it receives through addDisposable. The init block reads
     * .value from one of these flows, so the result exposes a current value.
     */
    fun isWalkieTalkieAllowed() = STWCallApi.getAllowedFeaturesAsFlow(
        "walkies.talkies.voip.feature.allowed",
        viewModelScope
    ) { addDisposable(it) }

    fun isMeetingRoomAllowed() = STWCallApi.getAllowedFeaturesAsFlow(
        "voip.feature.meeting.room.allowed",
        viewModelScope
    ) { addDisposable(it) }

    fun isVideoConferenceAllowed() = STWCallApi.getAllowedFeaturesAsFlow(
        "voip.feature.video.conferencing.allowed",
        viewModelScope
    ) { addDisposable(it) }

    /**
     * Same pattern as the other feature flows, but backed by the geolocation API.
     */
    fun isDispatcherAllowed() = STWGeolocationApi.getAllowedFeaturesAsFlow(
        "geolocation.feature.is.dispatcher.allowed",
        viewModelScope
    ) { addDisposable(it) }

    fun isVoipVideoAllowed() = STWCallApi.getAllowedFeaturesAsFlow(
        "video.voip.feature.allowed",
        viewModelScope
    ) { addDisposable(it) }

    /**
     * Backed by the account API; this is the flag the init block reads to build
     * conversationBinding.
     */
    fun isUserAvailabilityAllowed() = STWAccountManagerKt.getAllowedFeaturesAsFlow(
        "account.feature.user.availability.allowed",
        viewModelScope
    ) { addDisposable(it) }

    fun isConferenceCallAllowed() = STWCallApi.getAllowedFeaturesAsFlow(
        "conference.call.voip.feature.allowed",
        viewModelScope
    ) { addDisposable(it) }

    init {
        // isGuest is true only when my contact exists and reports it is a guest, so a missing
        // contact gives false.
        isGuest =
            STWContactApi.getMyContact(MainApplication.context)
                ?.isGuest == true
        // userAvailabilityAllowed is a val in the binding, so later changes to the permission flow
        // are not reflected in it.
        conversationBinding =
            ConversationBinding(
                userAvailabilityAllowed = isUserAvailabilityAllowed().value
            )
    }

    /**
     * isSettingsType defaults to false and is not changed by the code shown here.
     */
    data class AttachmentUiState(
        val attachment: Attachment?,
        val contactName: String?,
        val isSettingsType: Boolean = false
    )

    class ConversationBinding(val userAvailabilityAllowed: Boolean) : BaseObservable() {

        @get:Bindable
        var active = true
            set(value) {
                // Lists compare with == here, which is structural equality, so an equal new list
                // does not notify.
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.active)
            }

        @get:Bindable
        var addUserEnbaled = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.addUserEnbaled)
            }

        @get:Bindable
        var adminInitiator: STWSingleContact? = null
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.adminInitiator)
            }

        @get:Bindable
        var adminInitiatorNumber: String? = null
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.adminInitiatorNumber)
            }

        @get:Bindable
        var adminsOfConversation: List<STWSingleContact>? = null
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.adminsOfConversation)
            }

        @get:Bindable
        var audioConferenceInProgress = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.audioConferenceInProgress)
            }

        @get:Bindable
        var availableOnlyRecipientActive = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.availableOnlyRecipientActive)
            }

        @get:Bindable
        var callInProgress = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.callInProgress)
            }

        @get:Bindable
        var canCloseConversation = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.canCloseConversation)
            }

        @get:Bindable
        var canEditConversation = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.canEditConversation)
            }

        @get:Bindable
        var canLeaveConversation = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.canLeaveConversation)
            }

        @get:Bindable
        var closed = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.closed)
            }

        @get:Bindable
        var confCallEnabled = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.confCallEnabled)
            }

        @get:Bindable
        var conversationDenyTotransmit = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.conversationDenyTotransmit)
            }

        @get:Bindable
        var conversationId: Int? = null
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.conversationId)
            }

        @get:Bindable
        var conversationName: String? = null
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.conversationName)
            }

        @get:Bindable
        var conversationSubType: Int? = null
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.conversationSubType)
            }

        @get:Bindable
        var conversationType: Int? = null
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.conversationType)
            }

        /**
         * canLeaveConversation treats the values 1 and 3 as blocking a leave.
         */
        @get:Bindable
        var emergencyAlertState: Int = 0
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.emergencyAlertState)
            }

        @get:Bindable
        var geolocationEnabled = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.geolocationEnabled)
            }

        @get:Bindable
        var groupId: String? = null
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.groupId)
            }

        @get:Bindable
        var iAmAdmin = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.iAmAdmin)
            }

        @get:Bindable
        var iAmBroadcastCallInitiator = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.iAmBroadcastCallInitiator)
            }

        /**
         * Holds 0 to 3 as returned by computeJoinCallVisibility, not Android View visibility
         * constants.
         */
        @get:Bindable
        var joinButtonVisibility = 0
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.joinButtonVisibility)
            }

        @get:Bindable
        var membersOfConversation: List<STWContact>? = null
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.membersOfConversation)
            }

        @get:Bindable
        var processTemplateIcon: String? = null
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.processTemplateIcon)
            }

        @get:Bindable
        var pttButtonEnabled = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.pttButtonEnabled)
            }

        @get:Bindable
        var recipientOneToOne: STWSingleContact? = null
            set(value) {
                // A non-null value is compared with contentEquals instead of ==. A null value
                // skips the check, so setting null always assigns and notifies, even when the
                // field is already null.
                if (value != null) {
                    if (value is STWSubscriber && value.contentEquals(field)) {
                        return
                    } else if (value is STWExternalContact && value.contentEquals(field)) {
                        return
                    }
                    // Catches any content-equal single contact that is neither a subscriber nor an
                    // external contact.
                    if (value.contentEquals(field)) {
                        return
                    }
                }
                field = value
                notifyPropertyChanged(BR.recipientOneToOne)
            }

        @get:Bindable
        var recipientOneToOnePhoneNumber: String? = null
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.recipientOneToOnePhoneNumber)
            }

        @get:Bindable
        var unreadCount: Long = 0
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.unreadCount)
            }

        @get:Bindable
        var videoConferenceEnabled = false
            set(value) {
                if (field == value) return
                field = value
                notifyPropertyChanged(BR.videoConferenceEnabled)
            }

        /**
         * Stores the admins and then recomputes the deny-to-transmit flag and the flags that
         * depend on it.
         */
        fun setAdmins(
            context: Context,
            admins: List<STWSingleContact>?,
            isWalkieTalkieAllowed: Boolean,
            isConferenceCallAllowed: Boolean
        ) {
            adminsOfConversation = admins
            isConversationDenyToTransmit(context, isConferenceCallAllowed, isWalkieTalkieAllowed)
        }

        /**
         * Like setAdmins, and it also rechecks whether the user may leave, since that depends on
         * group membership.
         */
        fun setMembers(
            context: Context,
            members: List<STWContact>?,
            isWalkieTalkieAllowed: Boolean,
            isConferenceCallAllowed: Boolean
        ) {
            membersOfConversation = members
            canLeaveConversation(members)
            isConversationDenyToTransmit(context, isConferenceCallAllowed, isWalkieTalkieAllowed)
        }

        private fun isConversationDenyToTransmit(context: Context, isConferenceCallAllowed: Boolean, isWalkieTalkieAllowed: Boolean) {
            var membersWithoutGroups = membersOfConversation?.mapNotNull {
                if (it is STWSingleContact) it else null
            }?.toMutableList()

            val groups = membersOfConversation?.mapNotNull {
                if (it is STWGroup) it else null
            }?.toMutableList()

            // Any admins force the list to exist, even when members were null.
            adminsOfConversation?.forEach {
                if (membersWithoutGroups == null) {
                    membersWithoutGroups = mutableListOf()
                }
                // An admin is skipped only when it is a subscriber, is me, and equals
                // adminInitiator; every other admin counts as a member.
                if (it is STWSubscriber && it.isMe(context) && it == adminInitiator) {
                    // do nothing, this is me
                } else {
                    membersWithoutGroups?.add(it)
                }
            }

            // Transmission is denied only when the single group of the conversation denies it
            val newVal =
                (membersWithoutGroups == null || membersWithoutGroups?.isEmpty() == true) && groups?.size == 1 && groups?.first()?.isTransmissionDenied == true

            // The log records the computed flag before it is stored.
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "isConversationDenyToTransmit"),
                TAG,
                "is conversation Deny To transmit = $newVal"
            )

            conversationDenyTotransmit = newVal

            // These flags read conversationDenyTotransmit, so they must be recomputed after it is
            // set. canCloseConversation and joinButtonVisibility are not refreshed here, only in
            // fillAttributes.
            isConfCallEnabled(isConferenceCallAllowed)
            pttButtonEnabled(context, isWalkieTalkieAllowed)
            isAddUserEnabled()
            canEditConversation()
        }

        /**
         * The first four attributes are set even when the conversation is null, which clears them.
         * The rest change only for a non-null conversation and otherwise keep their previous
         * values. conversationDenyTotransmit is not recomputed here; it keeps the value from the
         * last setAdmins or setMembers call. The derived flags follow, and they must come after
         * the attributes they read.
         */
        fun fillAttributes(
            context: Context,
            conversation: STWConversation?,
            isWalkieTalkieAllowed: Boolean,
            isConferenceCallAllowed: Boolean,
            isDispatcherAllowed: Boolean,
            isVideoConferenceAllowed: Boolean
        ) {
            this.conversationId = conversation?.threadId
            this.conversationType = conversation?.conversationType
            this.conversationName = conversation?.conversationName
            this.conversationSubType = conversation?.conversationSubType
            conversation?.let {
                this.groupId = conversation.conversationId
                this.unreadCount = conversation.unreadCount
                this.active = conversation.isActive
                this.closed = conversation.isClosed
                // Also requires the availability permission captured when the binding was created.
                this.availableOnlyRecipientActive =
                    conversation.isAvailableOnlyRecipientActive && userAvailabilityAllowed
                this.callInProgress = conversation.isCallInProgress
                this.audioConferenceInProgress = conversation.isAudioConferenceInProgress
                this.iAmBroadcastCallInitiator = conversation.iAmBroadcastCallInitiator
                this.adminInitiatorNumber = conversation.adminInitiatorNumber
                this.adminInitiator = conversation.adminInitiator
                this.processTemplateIcon = conversation.processTemplateIcon
                this.recipientOneToOne = conversation.recipientOneToOne
                this.recipientOneToOnePhoneNumber = conversation.recipientOneToOnePhoneNumber
                this.iAmAdmin = conversation.iAmAdmin
                this.emergencyAlertState = conversation.emergencyAlertState
            }

            // joinButtonVisibility
            joinButtonVisibility(isWalkieTalkieAllowed, isConferenceCallAllowed)

            // callButtonVisibility
            isConfCallEnabled(isConferenceCallAllowed)

            // pttButtonEnabled
            pttButtonEnabled(context, isWalkieTalkieAllowed)

            // videoConfCallButtonVisibility
            isVideoConferenceEnabled(isVideoConferenceAllowed)

            // addUserButtonEnabled
            isAddUserEnabled()

            // geolocateButtonEnabled
            isGeolocationEnabled(context, isDispatcherAllowed)

            // canCloseConversation
            canCloseConversation = conversationSubType == 0 && !conversationDenyTotransmit && iAmAdmin && !closed

            // canLeaveConversation
            canLeaveConversation(membersOfConversation)

            // canEditConversation
            canEditConversation()
        }

        /**
         * Requires a known type, the permission, an active and open conversation that does not
         * deny transmission, and a subtype other than 1 or 7. A one-to-one conversation with a
         * type-1 recipient whose phone subtype is 1L is excluded. While an audio conference is in
         * progress, the button is enabled only if the call manager has an active conference for
         * groupId.
         */
        fun isConfCallEnabled(isConferenceCallAllowed: Boolean) {
            confCallEnabled = conversationType != null
                    && isConferenceCallAllowed && active && !closed && !conversationDenyTotransmit && conversationSubType != 1
                    && conversationSubType != 7 &&
                    !(conversationType == 0
                            && recipientOneToOne != null
                            && recipientOneToOne?.type == 1
                            && (recipientOneToOne as STWSubscriber).phone?.phoneSubType == 1L)
                    && ((!audioConferenceInProgress) || STWCallManager.getInstance()
                .existActiveAudioConferenceByThreadGroupId(groupId))
        }

        /**
         * The same base conditions as conference calls, without the recipient and
         * conference-in-progress checks.
         */
        fun isVideoConferenceEnabled(isVideoConferenceAllowed: Boolean) {
            videoConferenceEnabled = conversationType != null
                    && isVideoConferenceAllowed
                    && active
                    && !closed
                    && !conversationDenyTotransmit
                    && conversationSubType != 1
                    && conversationSubType != 7
        }

        /**
         * An inactive, closed or untyped conversation, or subtype 1 or 7, disables it. For
         * one-to-one conversations the recipient must be a subscriber other than me. With no
         * one-to-one recipient, the dispatcher permission decides.
         */
        fun isGeolocationEnabled(context: Context, isDispatcherAllowed: Boolean) {
            if (conversationType == null || active.not() || closed || conversationSubType == 1 || conversationSubType == 7) {
                geolocationEnabled = false
                return
            }
            recipientOneToOne?.let {
                if (it !is STWSubscriber) {
                    geolocationEnabled = false
                    return
                }
                if (it.isMe(context)) {
                    geolocationEnabled = false
                    return
                }
            }
            geolocationEnabled = isDispatcherAllowed
        }

        fun joinButtonVisibility(
            isWalkieTalkieAllowed: Boolean,
            isConferenceCallAllowed: Boolean
        ) {
            joinButtonVisibility = computeJoinCallVisibility(isWalkieTalkieAllowed, isConferenceCallAllowed)
        }

        /**
         * Example: type 2, active, subtype 0, both permissions on, a call and an audio conference
         * in progress, and neither one active locally: the result is 1. If only the call is in
         * progress and it is not active locally, the result is 2. If only the conference is, the
         * result is 3. One-to-one (type 0), inactive or subtype-1 conversations give 0.
         */
        private fun computeJoinCallVisibility(isWalkieTalkieAllowed: Boolean, isConferenceCallAllowed: Boolean): Int {
            return if (conversationType == null
                || conversationType == 0
                || !active
                || conversationSubType == 1
            ) {
                0
            }
            else {
                // Looked up even when groupId is null.
                val walkieTalkieJoinable: Boolean
                = STWCallManager.getInstance().existActivePTTGroupCallByThreadGroupId(groupId)
                val conferenceCallJoinable: Boolean
                = STWCallManager.getInstance().existActiveAudioConferenceByThreadGroupId(groupId)
                if (isWalkieTalkieAllowed
                    && isConferenceCallAllowed
                    && callInProgress
                    && walkieTalkieJoinable.not()
                    && audioConferenceInProgress
                    && conferenceCallJoinable.not()
                ) {
                    1
                } else if (isWalkieTalkieAllowed && callInProgress && walkieTalkieJoinable.not()) {
                    2
                } else if (isConferenceCallAllowed && audioConferenceInProgress && conferenceCallJoinable.not()) {
                    3
                } else {
                    0
                }
            }
        }

        fun pttButtonEnabled(context: Context, isWalkieTalkieAllowed: Boolean) {
            if (!isWalkieTalkieAllowed) {
                pttButtonEnabled = false
                return
            }
            if (conversationType != 0) {
                // A subtype of 7 is allowed only when iAmBroadcastCallInitiator is true.
                if (!(active && !closed && !conversationDenyTotransmit && conversationSubType != 1 && (conversationSubType != 7 || iAmBroadcastCallInitiator))) {
                    pttButtonEnabled = false
                    return
                }
                var isOnlyMeInTheThread = false
                // Applies only when the single member is a subscriber and there are no admins.
                membersOfConversation?.let {
                    if (membersOfConversation!!.size == 1 && (adminsOfConversation == null || adminsOfConversation!!.isEmpty()) && membersOfConversation!![0] is STWSubscriber) {
                        isOnlyMeInTheThread = (membersOfConversation!![0] as STWSubscriber).isMe(context)
                    }
                }
                // Needs members to be null or empty, so it never applies when the member check
                // above did; at most one of the two assigns.
                adminsOfConversation?.let {
                    if (adminsOfConversation!!.size == 1 && (membersOfConversation == null || membersOfConversation!!.isEmpty()) && adminsOfConversation!![0] is STWSubscriber) {
                        isOnlyMeInTheThread = (adminsOfConversation!![0] as STWSubscriber).isMe(context)
                    }
                }
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "pttButtonEnabled"),
                    TAG,
                    "isOnlyMeInTheThread   = $isOnlyMeInTheThread"
                )
                pttButtonEnabled = !isOnlyMeInTheThread
            } else {
                // Stays null for subtype 1 and for recipients of any other type, and a null phone
                // disables the button.
                var phone: STWPhone? = null
                if (conversationSubType != 1) {
                    // is neuron contact
                    val isNeuronContact: Boolean = (recipientOneToOne != null
                            && recipientOneToOne?.type == 1)
                    // Type 1 recipients are cast to STWSubscriber, as in isConfCallEnabled.
                    if (isNeuronContact) {
                        val subscriber = recipientOneToOne as STWSubscriber
                        phone = subscriber.phone
                    }
                    // is external contact
                    if (recipientOneToOne?.type == 2 ||
                        recipientOneToOne?.type == 3
                    ) {
                        // Types 2 and 3 are cast to STWExternalContact, and only the first phone
                        // is used; an empty or null list leaves phone null.
                        val externalContact = recipientOneToOne as STWExternalContact
                        val phones = externalContact.phones
                        phone = phones?.firstOrNull()
                    }
                }
                // Enabled only for a phone that is not mine and has subtype 0L.
                pttButtonEnabled = phone != null && !phone.isMe(context) && phone.phoneSubType == 0L
            }
        }

        /**
         * Requires me to be an admin of an active, open, non-denied conversation whose subtype is
         * known and is not 1, 2 or 7. Even then, an active prearranged call among the members
         * disables it.
         */
        private fun isAddUserEnabled() {
            addUserEnbaled = if (conversationSubType == null || active.not() || closed || conversationSubType == 1 || conversationSubType == 7 || conversationSubType == 2 || conversationDenyTotransmit || iAmAdmin.not()) {
                false
            } else !ThreadUtil.existActivePrearrangedCallInConversation(
                membersOfConversation
            )
        }

        /**
         * Only conversation type 2 can be edited, and only by an admin, under the same active,
         * open, non-denied and subtype rules as adding users.
         */
        private fun canEditConversation() {
            canEditConversation =
                conversationSubType != null && active && !closed && (conversationSubType != 1 && conversationSubType != 2 && conversationSubType != 7)
                        && !conversationDenyTotransmit && iAmAdmin && conversationType != null && conversationType == 2
        }

        /**
         * An unknown subtype, a closed conversation or an inactive one blocks leaving before
         * members are checked.
         */
        private fun canLeaveConversation(members: List<STWContact>?) {
            if (conversationSubType == null || closed || active.not()) {
                canLeaveConversation = false
                return
            }
            // Members of a group of the conversation cannot leave it on their own
            val isMember: Boolean? = members?.any { it is STWGroup && it.isMember }
            // A null members list gives null here, and the group check is skipped.
            isMember?.let {
                if (isMember) {
                    canLeaveConversation = false
                    return
                }
            }
            // Subtypes 1, 2 and 7, and emergency states 1 and 3, block leaving; anything else
            // allows it.
            canLeaveConversation =
                (!(conversationSubType == 1
                        || conversationSubType == 2
                        || conversationSubType == 7
                        || emergencyAlertState == 3
                        || emergencyAlertState == 1))
        }
    }

    companion object {
        /**
         * Public and shared with the other log calls in this class as their tag.
         */
        const val TAG = "MESSAGE"
        private const val CLASS_NAME = "BaseMessagingViewModel"
    }
}
