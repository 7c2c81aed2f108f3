/*
 * Reads the outgoing-call extras into OutgoingCallParams. It builds a ConferenceViewModel either
 * from those params or from an existing session id. findCallInfo returns null when the extras name
 * neither recipients nor a thread.
 */
package voip.conference

import com.dormeren.smartms.R

import outgoingcall.OutgoingCallParams
import androidx.core.os.BundleCompat
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import app.call.viewmodel.CallViewModelFactory
import app.viewmodel.ViewModelFactory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import geolocation2.GeoCoderManager
import androidx.appcompat.app.AppCompatActivity
import app.callstate.CallLabel
import voip.viewmodel.BaseVoIPViewModel
import voip.viewmodel.VoipViewModelFactory

/**
 * Builds the conference view model either from outgoing-call extras or from an existing session
 * id; the context must be a AppCompatActivity or the casts below throw.
 */
class OutgoingCallFactory : VoipViewModelFactory() {
    override fun findCallInfo(context: Context, extras: Bundle): CallLabel? {
        // On API 33 and above, the typed BundleCompat read is used. Older releases use the untyped
        // read and drop any element that is not an STWRecipient, so both branches yield
        // ArrayList<STWRecipient>?.
        val recipients = if (Build.VERSION.SDK_INT >= 33) {
            BundleCompat.getParcelableArrayList(extras, "start_outgoing_call_recipients", STWRecipient::class.java)
        } else {
            @Suppress("DEPRECATION")
            extras.getParcelableArrayList<Parcelable>("start_outgoing_call_recipients")
                ?.mapNotNull { it as? STWRecipient }
                ?.let { ArrayList(it) }
        }
        // A missing priority defaults to 2.
        val priority = extras.getInt("start_outgoing_call_priority", 2)
        // The value -1 marks an absent thread id and is mapped to null, so a stored -1 cannot be
        // told apart from no thread at all.
        val threadId = extras.getInt(
            "start_outgoing_call_thread_id",
            -1
        ).takeUnless { it == -1 }
        val availableOnly = extras.getBoolean("start_outgoing_call_only_available", false)
        val isForJoin = extras.getBoolean("start_outgoing_call_for_join", false)

        // An empty recipient list is not null, so it still passes this check.
        if (recipients == null && threadId == null) return null

        return OutgoingCallParams(
            threadId,
            recipients,
            priority,
            context.getString(R.string.callStatus_startingCall),
            isForJoin,
            availableOnly
        )
    }

    override fun createViewModelFromCallInfo(context: Context, callLabel: CallLabel): BaseVoIPViewModel {
        // The provider is scoped to the activity. A ConferenceViewModel already held there is
        // returned as it is, and the factory arguments apply only when the model is first created.
        return ViewModelProvider(context as AppCompatActivity,
            ViewModelFactory(
                callLabel,
                context,
                1
            )
        )[ConferenceViewModel::class.java]
    }

    override fun createViewModelForSession(context: Context, sessionId: String): BaseVoIPViewModel {
        return GeoCoderManager(context as AppCompatActivity, CallViewModelFactory(context, 2, sessionId)).getViewModel(
            ConferenceViewModel::class) as BaseVoIPViewModel
    }
}
