/*
 * Builds call information and view models for free calls from intent extras. findCallInfo reads a
 * single recipient, a priority and an optional thread id, and returns a CallTypeLabel that also
 * carries the anonymous-call preference. It returns null when neither the recipient nor the thread
 * id is present. The two create methods get a ComponentHolder scoped to the given activity, one
 * from a CallLabel and the other from an existing session id.
 */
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
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import preferences.PreferenceHelper
import app.call.viewmodel.CallViewModelFactory
import app.viewmodel.ViewModelFactory
import voip.viewmodel.BaseVoIPViewModel
import voip.viewmodel.VoipViewModelFactory

class FreeCallVMFactory : VoipViewModelFactory() {

    override fun findCallInfo(context: Context, extras: Bundle): CallLabel? {
        // From API 33 the recipient is read with the typed getter; older versions use the
        // untyped getParcelable with the same extras.
        val recipients = (if (Build.VERSION.SDK_INT >= 33) {
            extras.getParcelable("start_outgoing_call_single_recipient", STWRecipientSingle::class.java)
        } else {
            extras.getParcelable<Parcelable>("start_outgoing_call_single_recipient")
        }) as STWRecipientSingle?
        val callPriority =
            extras.getInt("start_outgoing_call_priority", 2)
        // A missing thread id defaults to -1, which takeIf turns into null, so an extra explicitly
        // set to -1 is also treated as absent.
        val conversationId = extras.getInt("start_outgoing_call_thread_id", -1)
            .takeIf { it != -1 }

        // Either a thread id or a recipient is enough; with neither, nothing is logged and null is
        // returned.
        val callInfo = if (conversationId != null || recipients != null) {
            CallTypeLabel(
                conversationId,
                recipients,
                callPriority,
                PreferenceHelper.getSharedPreferences(context)
                    .getBoolean("setting_anonymous_call_out", false),
                0
            )
        } else return null

        STWLoggerHelper.LOGGER.d(
            Pair.create("FreeCallVMFactory", "getViewModel"),
            "VOIP",
            " voipCallInfo: $callInfo "
        )

        return callInfo
    }

    /**
     * ViewModelProvider returns the ComponentHolder already stored for this activity if one
     * exists, so callInfo only shapes a newly created instance.
     */
    override fun createViewModelFromCallInfo(context: Context, callInfo: CallLabel): BaseVoIPViewModel {
        // Kind 3 of the factory builds the free call view model (ComponentHolder).
        return ViewModelProvider(context as AppCompatActivity, ViewModelFactory(callInfo, context, 3))
            .get(ComponentHolder::class.java)
    }

    override fun createViewModelForSession(context: Context, sessionId: String): BaseVoIPViewModel {
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        return ViewModelProvider(context as AppCompatActivity, CallViewModelFactory(context, CallViewModelFactory.AUDIO_CALL, sessionId))[ComponentHolder::class.java]

    }

}
