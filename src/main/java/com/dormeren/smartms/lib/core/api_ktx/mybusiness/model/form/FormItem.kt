package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.util.Pair
import androidx.lifecycle.lifecycleScope
import app.contact.ui.BaseSelectContactActivity
import app.contact2.ContactUseCase
import app.voip5.BaseGroupVoIPActivity
import app.voip5.ViewModelSuspendCall
import androidx.navigation.fragment.NavHostFragment
import app.voip.audio.AudioRecordingConfigObserver
import mybusiness.ProcessPreviewListener
import com.dormeren.smartms.call.features.ambientListening.view.VoIPAmbientListeningView
import com.dormeren.smartms.call.features.meetingRoom.activities.SearchMeetingRoomActivity
import com.dormeren.smartms.call.features.meetingRoom.fragments.EditMeetingRoomFragment
import com.dormeren.smartms.contact.activity.DialerActivityKt
import com.dormeren.smartms.contact.activity.InviteExternalUserActivity
import com.dormeren.smartms.contact.activity.MBGroupSelectionActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback
import com.dormeren.smartms.voip.service.VoipMainManager
import contact.DialerFragment
import kotlinx.coroutines.launch
import meetingroomsearch.MeetingRoomSearchAdapter

/**
 * Deferred action selected by [type]; [value] is the object the action works on.
 */
class FormItem(
        @JvmField val value: Any?,
        @JvmField val type: Int
) : () -> Any? {

    /**
     * This constructor fixes type to 2, so invoke calls onSuccess on the callback.
     */
    constructor(callback: SettingsRequestCallback?, label: String) : this(callback, 2)

    /**
     * Each call re-runs the action. A value whose class does not match type fails with
     * ClassCastException, and branches with no result return Unit.
     */
    override fun invoke(): Any? {
        val target = value
        return when (type) {
            // A null callback is allowed and does nothing.
            2 -> {
                (target as SettingsRequestCallback?)?.onSuccess()
                Unit
            }
            4 -> {
                (target as ProcessPreviewListener?)?.onSuccess()
                Unit
            }
            6 -> {
                // The contact selection's "invite external user" button (BaseSelectContactActivity's
                // bottom bar): the invite screen opens with the contacts selected so far.
                val activity = target as BaseSelectContactActivity
                ContactUseCase.inviteExternalUser(activity, activity.selectedContacts.toMutableList())
                Unit
            }
            7 -> {
                val activity = target as DialerActivityKt
                // The read-contacts grant of the dialer: the number is observed unless the dialer
                // was opened to add an external number (comeFrom 5), as its onCreate does.
                if (activity.comeFrom != 5) {
                    activity.viewModel.observeNumber()
                }
                Unit
            }
            8 -> {
                // The phone field's watcher: like the other invite inputs' watchers
                // (InviteInputTextWatcher), an edit re-checks the send button.
                (target as InviteExternalUserActivity).updateSendButtonState()
                Unit
            }
            9 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("MBGroupSelectionActivity", "displaySearchView"),
                        "CONTACT", "awaitClose")
                (target as MBGroupSelectionActivity).mSearchContactView.setSearchListener(null)
                Unit
            }
            10 -> MeetingRoomSearchAdapter(target as SearchMeetingRoomActivity)
            11 -> {
                (target as DialerFragment).viewModel.observeNumber()
                Unit
            }
            12 -> {
                // The target (the task that changed the contacts, e.g. DeleteSubscribersTask) is
                // not used: the contact and phone caches are reset.
                ContactDataProvider.getInstance()
                ContactDataProvider.contactCache.reset()
                PhoneDataProvider.getInstance()
                PhoneDataProvider.cache.reset()
                PhoneDataProvider.idByInternationalNumber.clear()
                Unit
            }
            14 -> {
                NavHostFragment.findNavController(target as EditMeetingRoomFragment).navigate(2131361882, null)
                Unit
            }
            16 -> {
                VoipMainManager.unregisterForAudioRecordingConfigChange(target as AudioRecordingConfigObserver)
                Unit
            }
            18 -> {
                // The group call screen's "add participant" click (ContactFormListener.onFormSubmitted):
                // the contact picker for the invite opens from the activity's lifecycle scope, so it
                // is cancelled with the activity.
                val activity = target as BaseGroupVoIPActivity
                activity.lifecycleScope.launch { ViewModelSuspendCall(activity).invoke(this) }
                Unit
            }
            19 -> target as List<*>
            else -> {
                (target as VoIPAmbientListeningView).ambientAction?.invoke()
                Unit
            }
        }
    }
}
