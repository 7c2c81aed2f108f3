/*
 * Routes callbacks from the messaging, call, geolocation, attachment, search, form and sign-in
 * APIs to one target object, choosing the action by the integer dispatchType fixed at
 * construction. Every method casts target to the type its branch expects, so a dispatcher whose
 * type code does not match its target throws ClassCastException on the first callback that reaches
 * that branch. Several interfaces ignore dispatchType and assume a single target type. Some
 * branches pass this same dispatcher on to TaskDispatcher or PhonePermissionCallback. Type 13
 * delivers both failure and success to one function target.
 */
package app.messaging2

import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.View
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback as CallCompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestCountryCodeListener
import com.dormeren.smartms.lib.core.api.geolocation.TrackingDeviceLocationCallback
import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback
import com.dormeren.smartms.lib.core.api.messaging.CreateConversationCallback
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.api.messaging.STWAudioAttachmentListener
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemCallback
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSinkCall
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError as KtxMessagingError
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.item.VCardAttachment
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.core.service.PhonePermissionCallback
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import com.dormeren.smartms.ui.activity.ConversationMediaActivity
import com.dormeren.smartms.ui.activity.NfcLogInLogOutActivity
import com.dormeren.smartms.ui.activity.VCardContactDetailsActivity
import com.dormeren.smartms.ui.activity.VCardSearchActivity
import com.dormeren.smartms.ui.view.FloatingMenuActionCallback
import com.dormeren.smartms.ui.view.SearchViewListener
import com.dormeren.smartms.ui.view.attachment.NewsAttachmentPreView
import com.dormeren.smartms.ui.view.attachment.NewsAttachmentReceiveView
import com.dormeren.smartms.ui.view.attachment.NewsAttachmentSendView
import com.dormeren.smartms.ui.view.message.MessageContentEditView
import com.dormeren.smartms.ui.view.phone.InternationalNumberInputView
import com.dormeren.smartms.ui.view.phone.NumberInputView
import com.dormeren.smartms.voip.audio.Sink
import app.settings.SettingOptionsFragment
import app.mybusiness2.MyBusinessFragment
import app.settings.MyRulesPackageListFragment
import app.messaging.read.SendMessageTask
import app.messaging.read.CreateConversationTask
import app.messaging.read.ThreadTask
import app.geolocation.CountryCodeCallbackHelper
import app.callbacks.NfcConversationObserver
import app.callbacks.ContactsRefreshTask
import app.ui.listener.RecordingCallback
import app.processform.ProcessFormCallback
import app.process3.ValidateFormCoroutine
import app.task.TaskDispatcher
import app.timer.TaskExecutor
import app.util.StringUtils
import app.util.CommonUtil
import ui.myrules.MultiFilter
import mybusiness.TokenRequestCallback
import core.SdkEnvironment
import database.DatabaseProvider
import app.call5.CallManager
import app.media3.ThumbnailManager
import app.di.PreferenceStore
import app.phone.CountryCodeReceiver
import app.sink.LocalSinkCallback
import app.sink.RemoteSinkCallback
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import androidx.lifecycle.viewModelScope

/**
 * Forwards SDK and UI callbacks to [target]; [dispatchType] selects which kind of target this instance serves.
 */
class CallbackDispatcher(
    @JvmField val target: Any?,
    @JvmField val dispatchType: Int,
) : STWOperationCallback, CompletionCallback,
    IAttachmentLoaderCallback<VCardAttachment>, SearchViewListener, CreateConversationCallback, FloatingMenuActionCallback,
    STWExternalSystemCallback, TrackingDeviceLocationCallback, CallCompletionCallback,
    STWAudioAttachmentListener, STWRequestCountryCodeListener, r1.a_2<Void> {

    /**
     * Type 0 reports success to an OperationListener, type 1 leaves media selection mode and type
     * 11 turns location tracking on. Types 14, 15 and every other code refresh a news attachment
     * view's attachment and thumbnail.
     */
    override fun onSuccess() {
        when (dispatchType) {
            0 -> {
                (target as OperationListener<*>?)?.success()
            }

            1 -> {
                val activity: ConversationMediaActivity = target as ConversationMediaActivity
                // The media view may be absent, so the selection is cleared and the mode reset
                // only when it exists; the options menu is invalidated in either case.
                if (activity.conversationMediaView != null) {
                    activity.conversationMediaView?.clearSelection()
                    activity.conversationMediaView?.setMode(0)
                }
                activity.invalidateOptionsMenu()
            }

            11 -> {
                val fragment:SettingOptionsFragment=(target as SettingOptionsFragment)
                // The switch is set first, so updateLocationTracking is called with it already
                // checked.
                fragment.locationTrackingSwitch.isChecked=true
                fragment.updateLocationTracking()
            }

            14 -> {
                val view:NewsAttachmentPreView=(target as NewsAttachmentPreView)
                // Re-reads the attachment by the id of the one currently shown and replaces the
                // view's copy; when the lookup returns null, no thumbnail load is started.
                view.attachment=STWAttachmentManager.getInstance().getAttachmentById(view.getContext(), view.attachment.attachmentId)
                if(view.attachment!=null){ThumbnailManager
                    .getInstance()
                    .loadAttachment(view.getContext(), CommonUtil.findLifecycleOfView(view), view.attachment.thumbnailUri, null, view.thumbnailView)}
            }

            15 -> {
                val view:NewsAttachmentReceiveView=(target as NewsAttachmentReceiveView)
                // This is the same refresh as type 14, but the thumbnail goes into attachmentImage
                // instead of thumbnailView.
                view.attachment=STWAttachmentManager.getInstance().getAttachmentById(view.getContext(), view.attachment.attachmentId)
                if(view.attachment!=null){ThumbnailManager
                    .getInstance()
                    .loadAttachment(view.getContext(), CommonUtil.findLifecycleOfView(view), view.attachment.thumbnailUri, null, view.attachmentImage)}
            }

            else -> {
                // Any code other than 0, 1, 11, 14 and 15 lands here and is treated as a
                // NewsAttachmentSendView target.
                val view:NewsAttachmentSendView=(target as NewsAttachmentSendView)
                view.attachment=STWAttachmentManager.getInstance().getAttachmentById(view.getContext(), view.attachment.attachmentId)
                // The lookup result is checked for null, as in types 14 and 15.
                if(view.attachment!=null){ThumbnailManager
                    .getInstance()
                    .loadAttachment(view.getContext(), CommonUtil.findLifecycleOfView(view), view.attachment.thumbnailUri, null, view.attachmentImage)}
            }
        }
    }

    /**
     * Ignores dispatchType: the target must be a CreateConversationTask, and the item, possibly
     * null, goes straight to its callback if one is set.
     */
    override fun onCompletion(item: ThreadItem?) {
        (target as CreateConversationTask).callback?.onCompletion(item)
    }

    /**
     * Each branch casts error to the subtype its source produces (MessagingError, MyBusinessError
     * or CallError), so an error of another subtype throws ClassCastException.
     */
    override fun onError(error: Error) {
        when (dispatchType) {
            0 -> {
                // The core error's code and message are copied into the ktx MessagingError, with
                // null as its third argument.
                val messagingError = error as MessagingError
                (target as OperationListener<*>?)?.error(
                    KtxMessagingError(
                        messagingError.code,
                        messagingError.message,
                        null
                    )
                )
            }

            // Types 1, 3, 11, 14, 15, 16, 19, 20, 21 and any unlisted code drop the error without
            // any action.
            1 -> {
            }

            // The error and progress flags are set before updateUi is called, so the refresh can
            // pick them up.
            2 -> {
                (target as NfcLogInLogOutActivity).isErrorLogoutStep = true
                (target as NfcLogInLogOutActivity).inProgress = false
                (target as NfcLogInLogOutActivity).updateUi()
            }

            3 -> {
            }

            // Types 5, 6 and 7 forward to the callback of the owning task; when that callback is
            // null, the error goes nowhere.
            5 -> {
                (target as ThreadTask).callback?.onError(error as MessagingError)
            }

            6 -> {
                (target as CreateConversationTask).callback?.onError(error as MessagingError)
            }

            7 -> {
                (target as SendMessageTask).callback?.onError(error as MessagingError)
            }

            9 -> {
                (target as TokenRequestCallback).callback?.onError(error as MyBusinessError)
            }

            11 -> {
            }

            13 -> {
                val error = error as CallError
                Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "onError, " + error.code)
                // The CallError is wrapped in an STWAudioSinkCall and handed to the same function
                // target that onCompletion(STWVCall) feeds on success, so that function receives
                // both outcomes.
                val call = STWAudioSinkCall(error)
                @Suppress("UNCHECKED_CAST")
                (target as (STWAudioSinkCall) -> Unit).invoke(call)
            }

            14 -> {
            }

            15 -> {
            }

            16 -> {
            }

            17 -> {
                val error = error as CallError
                Logger.d(Pair.create("SmartMsManager", "startChannelAlreadyForceClosed"), "VOIP", "onError")
                // Passes the error code to CallManager's permission request, together with a
                // PhonePermissionCallback that wraps this dispatcher.
                CallManager.getInstance().requestPermissions(
                    error.code,
                    PhonePermissionCallback(this)
                )
            }

            18 -> {
                (target as RecordingCallback).parent.getEditTextContainer().setVisibility(View.VISIBLE);
                (target as RecordingCallback).parent.getTopSliderLayout().setVisibility(View.INVISIBLE);
                // After a failed recording, the text input is shown and the slider hidden. The
                // popup may not exist, so it is dismissed only when present. Send availability is
                // re-checked afterwards.
                if ((target as RecordingCallback).parent.getCustomButtonPopup() != null) {
                    (target as RecordingCallback).parent.getCustomButtonPopup()
                        .dismiss();
                }
                (target as RecordingCallback).parent.checkSendEnable();
                (target as RecordingCallback).parent.getVoiceMessageVoipButtonCallback();
            }

            19 -> {
            }

            20 -> {
            }

            21 -> {
            }

            else -> {}
        }
    }

    override fun onComplete(attachment: VCardAttachment?) {
        (target as VCardContactDetailsActivity).vCardAttachment = attachment
        (target as VCardContactDetailsActivity).displayContactDetails()
    }

    override fun onCompletion(tId: ThreadItem?, message: BaseMessage?) {
        when (dispatchType) {
            2 -> {
                // Both arguments are asserted non-null, so a null thread or message throws
                // NullPointerException here.
                val messageId = message!!.id
                val threadId = tId!!.id
                val activity = target as NfcLogInLogOutActivity
                // The observer is registered only when both ids are non-empty; otherwise the
                // completion is dropped.
                if (!TextUtils.isEmpty(threadId) && !TextUtils.isEmpty(messageId)) {
                    STWMessagingManager.getInstance().registerToConversation(
                        threadId,
                        NfcConversationObserver(activity, messageId)
                    )
                }
            }

            5 -> {
                // Type 5 does not forward the result; it schedules a TaskDispatcher with code 23
                // that holds this dispatcher.
                TaskExecutor.execute(TaskDispatcher(this, 23))
            }

            else -> (target as SendMessageTask).callback?.onCompletion(tId, message)
        }
    }

    override fun onTextSearchChanged(searchText: String?) {
        when (dispatchType) {
            4 -> {
                // Only the exact empty string sets isEmpty; a null searchText leaves it false.
                val isEmpty = "" == searchText
                // Skips the search when both the new text and the current text are empty, so
                // clearing an already empty field starts no task.
                if (!isEmpty || !StringUtils.isEmpty((target as VCardSearchActivity).currentSearchText)) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("VCardSearchActivity", "searchData"),
                        "ATTACHMENT",
                        "search contact data"
                    )
                    // A new task starts for an empty text or for one that differs from the current
                    // text. For example, with current "ann", a new "ann" starts nothing, while
                    // "an" or "" restarts the search. The running task is cancelled with
                    // interruption before the fresh ContactsRefreshTask replaces it.
                    if (StringUtils.isEmpty(searchText) || searchText != (target as VCardSearchActivity).currentSearchText) {
                        (target as VCardSearchActivity).searchTask?.cancel(true)
                        (target as VCardSearchActivity).searchTask =
                            ContactsRefreshTask(
                                target as VCardSearchActivity
                            )
                        (target as VCardSearchActivity).searchTask?.execute(
                            searchText
                        )
                    }
                }
            }

            10 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MyRulesPackageListFragment", "startSearch"),
                    "MY_BUSINESS",
                    " SEARCH_CONTENT"
                )
                // Without an adapter the query is ignored; otherwise a new MultiFilter is built on
                // each change and applies searchText.
                val rulesPackageAdapter = (target as MyRulesPackageListFragment).rulesPackageAdapter
                if (rulesPackageAdapter != null) {
                    val multiFilter = MultiFilter(
                        rulesPackageAdapter,
                        0x00000001
                    )
                    multiFilter.filter(searchText)
                }
            }

            else -> {
                // Every other code treats the target as a MyBusinessFragment and pushes the query
                // to both its process list and its template list, each only if present.
                val fragment = target as MyBusinessFragment
                val processListFragment = fragment.processListFragment
                if (processListFragment != null) {
                    // Marks the process adapter as searching on the first change; later changes
                    // leave it set.
                    if (!processListFragment.mAdapter.searching) {
                        processListFragment.mAdapter.searching = true
                    }
                    // searchText is asserted non-null. Auto-expansion is switched off only when
                    // the query has a non-whitespace character: "  " leaves expandAllByDefault as
                    // it was, while " a " turns it off.
                    val withoutWhitespace = searchText!!.filterNot { it.isWhitespace() }
                    if (withoutWhitespace.length > 0) {
                        processListFragment.mAdapter.expandAllByDefault = false
                    }
                    processListFragment.mAdapter.searchQuery = searchText
                    processListFragment.loadProcesses(searchText)
                }
                val templateListFragment = fragment.templateListFragment
                if (templateListFragment != null) {
                    val adapter = templateListFragment.mAdapter
                    // The template adapter leaves its initial state and takes the query and search
                    // flag before loadTemplates is called.
                    adapter.initialState = false
                    adapter.searchText = searchText
                    adapter.isSearching = true
                    templateListFragment.filterQuery = searchText
                    templateListFragment.loadTemplates()
                }
            }
        }
    }

    /**
     * Type 4 closes the search activity; type 10 and any other code cancel the search on the
     * fragment.
     */
    override fun onSearchBackPressed() {
        when (dispatchType) {
            4 -> {
                (target as VCardSearchActivity).finish()
            }

            10 -> {
                (target as MyRulesPackageListFragment).cancelSearch()
            }

            else -> {
                (target as MyBusinessFragment).cancelSearch()
            }
        }
    }

    /**
     * Ignores dispatchType: the stored external-system rows for the request's tag and id are
     * deleted before the token string is forwarded to the callback.
     */
    override fun onSuccess(s: String?) {
        val context = SdkEnvironment.sdkState.context
        val tokenRequestCallback = target as TokenRequestCallback
        DatabaseProvider.instance.getDatabase(context).externalSystemDao().deleteByTag(
            tokenRequestCallback.tag,
            tokenRequestCallback.requestId
        )
        tokenRequestCallback.callback?.onSuccess(s)
    }

    /**
     * Type 18 forwards the clip even when it is null; other codes set it on the edit view only
     * when it is non-null.
     */
    override fun onComplete(attachment: AudioClipAttachment?) {
        when (dispatchType) {
            18 -> {
                (target as RecordingCallback).parent.onAudioRecordFinished(attachment);
            }

            else -> {
                if (attachment != null) {
                    (target as MessageContentEditView).setAttachment(attachment)
                }
            }

        }
    }

    /**
     * Hiding the view cancels the search for type 10 and other codes but does nothing for type 4,
     * whereas a back press finishes the search activity.
     */
    override fun onViewHidden() {
        when (dispatchType) {
            4 -> {
            }

            10 -> {
                (target as MyRulesPackageListFragment).cancelSearch()
            }

            else -> (target as MyBusinessFragment).cancelSearch()
        }
    }

    /**
     * Type 13 installs the call as the audio IO sink before notifying the function target, then
     * hooks local and remote sink callbacks to the same function; a sink that is absent is
     * skipped.
     */
    override fun onCompletion(call: STWVCall?) {
        when (dispatchType) {
            13 -> {
                Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "onCompletion call started")
                // call is asserted non-null, so a null call throws before the target is notified.
                VoipSessionManager.setAudioIoSink(call!!)
                val a = STWAudioSinkCall(call)
                @Suppress("UNCHECKED_CAST")
                val callback = target as (STWAudioSinkCall) -> Unit
                callback.invoke(a)
                val localSink: Sink? = VoipSessionManager.getAudioCaptureSink(call)
                if (localSink != null) {
                    localSink.setCallback(LocalSinkCallback(callback, (call),
                        localSink))
                }
                val remoteSink: Sink? = VoipSessionManager.getAudioPlaySink(call)
                if (remoteSink != null) {
                    remoteSink.setCallback(RemoteSinkCallback(callback, (call),
                        remoteSink))
                }
            }

            else -> {
                // Other codes log and overwrite the force-stopped channel sessions preference with
                // an empty value.
                Logger.d(Pair.create("SmartMsManager", "startChannelAlreadyForceClosed"), "VOIP", "onCompletion")
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                    .put(
                        "channels_sessions_ids_force_stopped",
                        ""
                    )
            }
        }
    }

    /**
     * Type 20 tolerates a null target; the else branch asserts the code non-null, so a null code
     * throws there.
     */
    override fun onComplete(countryCodeISO: String?) {
        when (dispatchType) {
            20 -> {
                (target as CountryCodeCallbackHelper?)?.onCountryCodeReceived(countryCodeISO)
            }

            // The view is held by reference; if it has been cleared, the country code is dropped.
            21 -> {
                ((target as CountryCodeReceiver).viewReference.get() as InternationalNumberInputView?)
                    ?.setCountryCodeIso(countryCodeISO)
            }

            else -> {
                (target as NumberInputView).setCountryCodeIso(countryCodeISO!!)
            }
        }
    }

    /**
     * Validation runs only when the form can be submitted, and it runs in the view model's scope,
     * so it ends with the view model. This action passes true and listener code 24, while
     * onTertiaryAction passes false and 21.
     */
    override fun onQuaternaryAction() {
        if ((target as ProcessFormActivity).canSubmit()) {
            val processFormScope = (target as ProcessFormActivity).getFormViewModel()
            val listener = ProcessFormCallback(
                target as ProcessFormActivity,
                24
            )
            processFormScope.viewModelScope.launch(block = ValidateFormCoroutine(processFormScope, true, listener, null) as suspend CoroutineScope.() -> Unit)
        }
    }

    /**
     * Follows the same flow as onQuaternaryAction with false and listener code 21; nothing happens
     * when canSubmit is false.
     */
    override fun onTertiaryAction() {
        if ((target as ProcessFormActivity).canSubmit()) {
            val processFormScope = (target as ProcessFormActivity).getFormViewModel()
            val listener = ProcessFormCallback(
                target as ProcessFormActivity,
                21
            )
            processFormScope.viewModelScope.launch(block = ValidateFormCoroutine(processFormScope, false, listener, null) as suspend CoroutineScope.() -> Unit)
        }
    }

    /**
     * Submits straight away, with no canSubmit check and no validation coroutine.
     */
    override fun onPrimaryAction() {
        (target as ProcessFormActivity).submitForm()
    }

    /**
     * The secondary action has no effect for any dispatch type.
     */
    override fun onSecondaryAction() {
    }

    /**
     * Passes the sign-in activity's own d and e fields to setResult, then finishes it.
     */
    override fun d(result: Void?) {
        (target as SignInHubActivity).setResult((target as SignInHubActivity).d, (target as SignInHubActivity).e)
        (target as SignInHubActivity).finish()
    }

    override fun m(bundle: Bundle?): s1.b_2<Void> {
        val clients = D7.h_2.a
        synchronized(clients) {}
        return z7.d_2(target as SignInHubActivity, clients)
    }
}
