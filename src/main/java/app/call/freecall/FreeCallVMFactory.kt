package app.call.freecall

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import app.callstate.CallLabel
import app.calltype.CallTypeLabel
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import compat.RecipientParcelReader
import host.LifecycleHost
import preferences.PreferenceHelper
import geolocation2.GeoCoderManager
import app.call.viewmodel.CallViewModelFactory
import app.viewmodel.ViewModelFactory
import voip.viewmodel.BaseVoIPViewModel
import voip.viewmodel.VoipViewModelFactory

class FreeCallVMFactory : VoipViewModelFactory() {

    override fun findCallInfo(context: Context, extras: Bundle): CallLabel? {
        // From API 33 the recipient is read through the compat reader; older versions use the
        // untyped getParcelable with the same extras.
        val recipients = (if (Build.VERSION.SDK_INT >= 33) {
            RecipientParcelReader.readSingleRecipient(extras)
        } else {
            extras.getParcelable<Parcelable>("start_outgoing_call_single_recipient")
        }) as STWRecipientSingle?
        val callPriority =
            extras.getInt("start_outgoing_call_priority", 2)
        // A thread id of -1 means none was given, so it becomes null instead of a real
        // conversation id.
        val conversationId = extras.getInt("start_outgoing_call_thread_id", -1)
            .takeIf { it != -1 }

        // A call needs at least a conversation id or a recipient; with neither, no call info is
        // built and null is returned.
        val callInfo = if (conversationId != null || recipients != null) {
            CallTypeLabel(
                conversationId,
                recipients,
                callPriority,
                PreferenceHelper.getSharedPreferences(context)
                    .getBoolean("setting_anonymous_call_out", false)
            )
        } else return null

        STWLoggerHelper.LOGGER.d(
            Pair.create("FreeCallVMFactory", "getViewModel"),
            "VOIP",
            " voipCallInfo: $callInfo "
        )

        return callInfo
    }

    override fun createViewModelFromCallInfo(context: Context, callInfo: CallLabel): BaseVoIPViewModel {
        return ViewModelFactory(
            callInfo,
            context
        ).let { GeoCoderManager(context as LifecycleHost, it).getViewModel(ComponentHolder::class.java) }
    }

    override fun createViewModelForSession(context: Context, sessionId: String): BaseVoIPViewModel {
        // The context must be a LifecycleHost, or this cast throws ClassCastException.
        return GeoCoderManager(context as LifecycleHost, CallViewModelFactory(context, sessionId)).getViewModel(ComponentHolder::class.java)

    }

}
