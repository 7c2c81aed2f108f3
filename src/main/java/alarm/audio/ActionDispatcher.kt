/*
 * Routes callbacks from five listener interfaces to different targets: each callback casts
 * `target` to the type it expects, and `onEvent` and `getUrl` also branch on `kind`. The other
 * three callbacks ignore `kind`. Each instance therefore has to be built with a `target` of the
 * type its callback casts to, or the cast throws a ClassCastException.
 */
package alarm.audio

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResult
import android.content.ClipboardManager
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment
import com.dormeren.smartms.contact.view.ContactBottomBarKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.ForwardEvent
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.ui.view.phone.NumberInputView
import app.contact.listeners.ContactFilterSwitchListener
import com.dormeren.smartms.contact.viewModel.InviteExternalUserViewModel
import kotlinx.coroutines.launch
import app.meetingroom.ShareRoomCloseAction
import search.PlatformSearchRequest
import app.giphy.util.ContactsUpdater
import app.meetingroom2.shareToConversationsCoroutine
import app.autocomplete.SuggestionChangeListener
import app.download.UrlProvider
import app.data.entity.AsyncHttpRequestEntity

class ActionDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : STWEventListener<STWEvent>, ActivityResultCallback<ActivityResult>, ContactFilterSwitchListener, UrlProvider, SuggestionChangeListener {

    /**
     * Kinds other than 0 and 4 fall through and do nothing.
     */
    override fun onEvent(event: STWEvent) {
        when (this.kind) {
            0 -> {
                val audioUtil = this.target as DradaVoAudioPlayer
                val pair = Pair.create("DradaVoAudioUtil", "subscribeForIncomingCallEvent")
                STWLoggerHelper.LOGGER.d(pair, "DradaVoAudio", "receive " + event.type + " event")
                // The event's type is only logged; every event delivered under kind 0 triggers the
                // same incoming-call handling.
                audioUtil.handleIncomingCall()
            }
            4 -> {
                // InviteExternalUserActivity subscribes its view model; the activity's observer of
                // liveData then refreshes the SMS / email boxes.
                val viewModel = this.target as InviteExternalUserViewModel
                // Kind 4 assumes only this event type reaches the listener; any other STWEvent
                // fails this cast.
                val externalUserSendMethodEvent = event as ContactEvents.ExternalUserSendMethodEvent
                // postValue can be called from any thread, and observers receive the value on the
                // main thread. The first element is the SMS flag and the second is the email flag.
                viewModel.liveData.postValue(
                    kotlin.Pair(externalUserSendMethodEvent.isSmsSendingEnabled, externalUserSendMethodEvent.isEmailSendingEnabled)
                )
            }
        }
    }

    override fun getUrl(): String? {
        when (this.kind) {
            6 -> {
                val request = this.target as PlatformSearchRequest
                val buffer = ContactsUpdater.getBaseUrl()
                // For example, base B with category "people", query "ann", offset 0 and limit 20
                // gives B/subscriber_platform_wide_search/people/ann/0/20. A null base makes the
                // whole result null, and a null field is appended as the text "null".
                return buffer?.append("/subscriber_platform_wide_search")?.append("/")
                    ?.append(request.category as String?)?.append("/")
                    ?.append(request.query as String?)?.append("/")
                    ?.append(request.offset as Int?)?.append("/")
                    ?.append(request.limit as Int?)?.toString()
            }
            else -> {
                // Every kind except 6 reads the URL stored on the request entity.
                val holder = this.target as AsyncHttpRequestEntity
                return holder.url
            }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        val activityResult = result
        val shareMeetingRoomFragment = this.target as ShareMeetingRoomFragment
        // -1 is Activity.RESULT_OK
        if (activityResult.resultCode == -1) {
            val intent = activityResult.data
            val extras = intent?.extras
            // A missing intent, missing extras or missing list all become null, so sharing is
            // skipped.
            val integerArrayList = if (intent == null || extras == null) null else extras.getIntegerArrayList("selected_conversations")
            if (integerArrayList != null) {
                // An empty selection also skips sharing.
                if (!integerArrayList.isEmpty()) {
                    val viewModel = shareMeetingRoomFragment.viewModel
                    val requireContext = shareMeetingRoomFragment.requireContext()
                    val callback = ShareRoomCloseAction(shareMeetingRoomFragment, 0)
                    // The room is read from the current flow value when the result arrives; if no
                    // room is loaded, nothing is shared.
                    val meetingRoom = viewModel.roomsFlow.value.meetingRoom
                    if (meetingRoom != null) {
                        // Launching in viewModelScope cancels the share when the view model is
                        // cleared.
                        viewModel.viewModelScope.launch { shareToConversationsCoroutine(viewModel, integerArrayList, meetingRoom, requireContext, callback) }
                    }
                }
            }
        }
    }

    override fun onFilterSwitched(type: Int) {
        val contactBottomBarKt = this.target as ContactBottomBarKt
        val pair = Pair.create("ContactBottomBarKt", "initEvent")
        val logger = STWLoggerHelper.LOGGER
        logger.d(pair, "CONTACT", "Contact filter switcher is pressed type = $type")
        // If no handler is set, the switch is logged but has no other effect.
        contactBottomBarKt.standardFilterButtonClicked?.invoke(type)
    }

    override fun notifyChanged() {
        val numberInputView = this.target as NumberInputView
        // The string "clipboard" is the value of Context.CLIPBOARD_SERVICE.
        val primaryClip = (numberInputView.context.getSystemService("clipboard") as ClipboardManager).primaryClip
        // Only the first clip item is used; an empty clipboard or an item with no text passes
        // null.
        numberInputView.setNumericText(if (primaryClip == null) null else primaryClip.getItemAt(0).text?.toString())
    }

}
