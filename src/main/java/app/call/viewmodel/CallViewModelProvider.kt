/*
 * Supplies call view models for a VoIP screen, keyed by its own type codes. For most types it
 * reads an outgoing call request from the launch extras, builds a PttSessionInfo from it, and
 * turns that info into a PttInviteViewModel held in the activity's view model store. PTT_INVITE,
 * AMBIENT_LISTENING and CHANNEL_CALL return null from both of those steps. Every type can also get
 * a view model for an existing session id, through CallViewModelFactory with the matching factory
 * code.
 */
package app.call.viewmodel

import app.ptt.viewmodel.PttInviteViewModel
import com.dormeren.smartms.R

import ambient.listening.viewmodel.AmbientListeningViewModel
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.callstate.CallLabel
import app.calls.ChannelCallViewModel
import com.dormeren.smartms.call.features.ptt.data.PttSessionInfo
import androidx.core.os.BundleCompat
import app.viewmodel.ViewModelFactory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import voip.viewmodel.BaseVoIPViewModel
import voip.viewmodel.VoipViewModelFactory

class CallViewModelProvider(private val type: Int) : VoipViewModelFactory() {

    override fun findCallInfo(context: Context, extras: Bundle): CallLabel? {
        return when (type) {
            PTT_INVITE -> null
            AMBIENT_LISTENING -> null
            CHANNEL_CALL -> null
            else -> {
                val recipients: List<STWRecipient>? =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        BundleCompat.getParcelableArrayList(extras, "start_outgoing_call_recipients", STWRecipient::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        (extras.getParcelableArrayList<Parcelable>("start_outgoing_call_recipients"))?.filterIsInstance<STWRecipient>()
                    }
                val priority = extras.getInt("start_outgoing_call_priority", 2)
                // The -1 default for thread id and emergency recipient type becomes null, so a
                // stored -1 cannot be told apart from a missing extra.
                val threadId = extras.getInt("start_outgoing_call_thread_id", -1).takeIf { id -> id != -1 }
                val onlyAvailableRecipient = extras.getBoolean("start_outgoing_call_only_available", false)
                val floorRequestOnInvite = extras.getBoolean("start_outgoing_call_floor_request_on_invite", false)
                val isForJoin = extras.getBoolean("start_outgoing_call_for_join", false)
                val isEmergency = extras.getBoolean("start_outgoing_call_is_emergency", false)
                val isBroadcast = extras.getBoolean("start_outgoing_call_is_broadcast", false)
                val emergencyRecipientType =
                    extras.getInt("emergency_recipient_type", -1).takeIf { recipientType -> recipientType != -1 }


                // Info is built only for an emergency, a thread id or a recipient list, so a
                // request with only isBroadcast set yields null. The channel name always comes
                // from a string resource and never from the extras.
                if (isEmergency || threadId != null || recipients != null) {
                    PttSessionInfo(
                        threadId = threadId,
                        participants = recipients,
                        priority = priority,
                        channelName = context.getString(R.string.title_ptt_channel),
                        isEmergencyChannel = isEmergency,
                        isBroadcastChannel = isBroadcast,
                        forJoin = isForJoin,
                        onlyAvailableRecipient = onlyAvailableRecipient,
                        floorRequestOnInvite = floorRequestOnInvite,
                        emergencyRecipientType = emergencyRecipientType
                    )
                } else null
            }
        }
    }


    override fun createViewModelFromCallInfo(
        context: Context,
        callInfo: CallLabel
    ) : BaseVoIPViewModel?
    {
        return when (type) {
            PTT_INVITE -> null
            AMBIENT_LISTENING -> null
            CHANNEL_CALL -> null
            else -> {
                // The cast throws unless context is a ComponentActivity. If the activity's store
                // already holds a PttInviteViewModel, that instance is returned and the new
                // callInfo is not used.
                val activity = context as ComponentActivity
                val factory = ViewModelFactory(callInfo, context, 4)
                ViewModelProvider(
                    activity.viewModelStore,
                    factory,
                    activity.defaultViewModelCreationExtras
                )[PttInviteViewModel::class.java]
            }
        }
    }

    /**
     * Each named type maps to the factory code with the same name, and any other type maps to PTT,
     * whose factory branch builds a PttInviteViewModel. If the store already holds that view model
     * class, the factory is not called and sessionId has no effect.
     */
    override fun createViewModelForSession(context: Context, sessionId: String): BaseVoIPViewModel? = when (type) {
        PTT_INVITE -> ViewModelProvider(context as ComponentActivity, CallViewModelFactory(context, CallViewModelFactory.PTT_INVITE, sessionId))[PttInviteViewModel::class.java]
        AMBIENT_LISTENING -> ViewModelProvider(context as ComponentActivity, CallViewModelFactory(context, CallViewModelFactory.AMBIENT_LISTENING, sessionId))[AmbientListeningViewModel::class.java]
        CHANNEL_CALL -> ViewModelProvider(context as ComponentActivity, CallViewModelFactory(context, CallViewModelFactory.CHANNEL_CALL, sessionId))[ChannelCallViewModel::class.java]
        else -> ViewModelProvider(context as ComponentActivity, CallViewModelFactory(context, CallViewModelFactory.PTT, sessionId))[PttInviteViewModel::class.java]
    }

    /**
     * These private codes differ from CallViewModelFactory's; for example, AMBIENT_LISTENING is 1
     * here and 4 there.
     */
    companion object {
        private const val PTT_INVITE = 0
        private const val AMBIENT_LISTENING = 1
        private const val CHANNEL_CALL = 2

    }
}
