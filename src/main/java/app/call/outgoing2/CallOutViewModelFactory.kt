/*
 * Builds the outgoing-call VoIP ViewModel either from intent extras or from an existing session
 * id. findCallInfo reads a recipient and a thread id from the Bundle and, when at least one is
 * present, wraps them with the anonymous-call preference into a CallOutRecipient.
 * createViewModelFromCallInfo turns that label into a ServiceWrapper scoped to the host activity,
 * while createViewModelForSession skips the extras and passes the session id to
 * CallViewModelFactory with CALL_OUT.
 */
package app.call.outgoing2

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import androidx.lifecycle.ViewModelProvider
import app.call.viewmodel.CallViewModelFactory
import app.callout.CallOutRecipient
import app.callstate.CallLabel
import app.viewmodel.ViewModelFactory
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import preferences.PreferenceHelper
import androidx.appcompat.app.AppCompatActivity
import voip.viewmodel.BaseVoIPViewModel
import voip.viewmodel.VoipViewModelFactory

class CallOutViewModelFactory : VoipViewModelFactory() {

    override fun findCallInfo(context: Context, extras: Bundle): CallLabel? {
        // The typed getter is only available from API 33 on
        val outRecipient = (if (Build.VERSION.SDK_INT >= 33) {
            extras.getParcelable("start_outgoing_call_single_recipient", STWRecipientSingle::class.java)
        } else {
            @Suppress("DEPRECATION")
            extras.getParcelable<Parcelable>("start_outgoing_call_single_recipient")
        }) as STWRecipientSingle?
        val outThreadId = extras.getInt("start_outgoing_call_thread_id", -1)
            .takeIf { it != -1 }
        // With no thread id and no recipient there is nothing to call, so no label is built.
        if (outThreadId == null && outRecipient == null) return null
        // Anonymous mode is off unless the preference was set.
        val anonymousModeOut = PreferenceHelper.getPreferences(context).getBoolean("setting_anonymous_call_out", false)
        val voipCallInfo = CallOutRecipient(outThreadId, outRecipient, 2, anonymousModeOut, 0)
        STWLoggerHelper.LOGGER.d(Pair.create("CallOutVMFactory", "getViewModel"), "VOIP", " voipCallInfo: $voipCallInfo ")
        return voipCallInfo
    }

    override fun createViewModelFromCallInfo(context: Context, callInfo: CallLabel): BaseVoIPViewModel {
        // The cast fails unless the context passed in is an AppCompatActivity; the ViewModel is scoped
        // to that host and reused while it lives.
        return ViewModelProvider(context as AppCompatActivity, ViewModelFactory(callInfo, context, 2))[ServiceWrapper::class.java]
    }

    override fun createViewModelForSession(context: Context, sessionId: String): BaseVoIPViewModel {
        // Needs an AppCompatActivity context just like the call above.
        return ViewModelProvider(context as AppCompatActivity, CallViewModelFactory(context, CallViewModelFactory.CALL_OUT, sessionId))[ServiceWrapper::class.java]
    }
}
