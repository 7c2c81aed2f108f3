/*
 * Turns intent extras into an outgoing call description and builds the VoIP view model for a call
 * or a session. findCallInfo reads an optional recipient and an optional thread id, and gives up
 * only when both are missing. The call-info path goes through ViewModelProvider with
 * ViewModelFactory kind 0, so instances come from the activity's store and the shared cache. Both
 * creation methods cast the context to AppCompatActivity, so a non-activity context throws
 * ClassCastException.
 */
package app.viewmodel

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import androidx.lifecycle.ViewModelProvider
import androidx.appcompat.app.AppCompatActivity
import app.calltype.CallTypeLabel
import app.callstate.CallLabel
import geolocation2.GeoCoderManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import voip.viewmodel.BaseVoIPViewModel
import voip.viewmodel.VoipViewModelFactory

class CallViewModelFactory : VoipViewModelFactory() {

    override fun findCallInfo(context: Context, extras: Bundle): CallLabel? {
        val bundleKey = "start_outgoing_call_single_recipient"
        // From API 33 the untyped getParcelable is deprecated, so the typed getter reads the
        // recipient there.
        val param = if (Build.VERSION.SDK_INT >= 33)
            extras.getParcelable(bundleKey, STWRecipientSingle::class.java) as Parcelable?
        else
            extras.getParcelable<Parcelable>(bundleKey)

        // The value under the recipient key must be a STWRecipientSingle or absent.
        val single = param as STWRecipientSingle?
        val threadKey = extras.getInt("start_outgoing_call_thread_id", -1)
        // -1 is the default for a missing thread id and is turned into null. Example: extras with
        // thread id 7 and no recipient give CallTypeLabel(7, null, …).
        val thread = if (threadKey == -1) null else threadKey

        // Either target alone is enough to describe a call.
        if (thread == null && single == null) return null

        val call = CallTypeLabel(thread, single, 2, false, 1)
        STWLoggerHelper.LOGGER.d(Pair.create("VideoCallVMFactory", "getViewModel"), "VOIP", " voipCallInfo: $call ")
        return call
    }

    /**
     * Kind 0 selects the branch of ViewModelFactory that wraps a CallVideoViewModel in
     * ServiceClient, matching the requested class.
     */
    override fun createViewModelFromCallInfo(context: Context, c: CallLabel): BaseVoIPViewModel? =
        ViewModelProvider(context as AppCompatActivity, ViewModelFactory(c, context, 0)).get(ServiceClient::class.java) as BaseVoIPViewModel

    override fun createViewModelForSession(context: Context, sessionId: String): BaseVoIPViewModel? =
        GeoCoderManager(context as AppCompatActivity, app.call.viewmodel.CallViewModelFactory(context, 1, sessionId)).getViewModel(ServiceClient::class) as BaseVoIPViewModel
}
