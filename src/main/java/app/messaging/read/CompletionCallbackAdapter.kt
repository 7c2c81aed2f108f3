/*
 * One adapter object answers several callback interfaces (messaging and call completion,
 * country-code lookup and permission results) and reads its three untyped slots, source, payload
 * and target, differently in each. Each callback casts those slots to the types it expects, so the
 * creating code must fill them with matching objects, or a ClassCastException surfaces when the
 * callback fires. The kind field picks the onError branch: 0 for messaging errors, 1 for
 * geolocation errors, anything else for call errors. Call completion forwards to a wrapped
 * callback held in payload and attaches sink callbacks built from target and source.
 */
package app.messaging.read

import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import android.content.pm.PackageManager
import android.util.Pair
import android.widget.Toast
import app.audio.capture.SinkCaptureCallbackAdapter
import app.audio.play.SinkPlayCallbackAdapter
import app.contact4.ContactManager
import app.permission.PermissionRequester
import app.permission.PermissionResultCallback
import app.task.TaskDispatcher
import app.tasks.TaskRunnable
import app.timer.TaskExecutor
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestCountryCodeListener
import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSinkCaptureCallback
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSinkPlayCallback
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import form.widget.ContactWidget
import form.widget.PhoneNumberWidget
import java.io.Serializable

class CompletionCallbackAdapter : CompletionCallback, STWRequestCountryCodeListener, PermissionResultCallback,
    com.dormeren.smartms.lib.core.api.call.CompletionCallback {

    /**
     * Only onError reads this; the other callbacks ignore it.
     */
    private val kind: Int
    @JvmField val source: Any?
    private val payload: Any?
    private val target: Any?

    constructor(source: Any?, payload: Serializable?, target: Serializable?, kind: Int) {
        // This constructor types payload and target as Serializable, but the stored fields stay
        // untyped.
        this.kind = kind
        this.source = source
        this.payload = payload
        this.target = target
    }

    /**
     * Same four fields in a different parameter order; nothing checks types, so callers must match
     * positions.
     */
    constructor(payload: Any?, target: Any?, kind: Int, source: Any?) {
        this.kind = kind
        this.payload = payload
        this.target = target
        this.source = source
    }

    /**
     * Country-code success: payload must be a ContactWidget, target a PhoneNumberWidget and source
     * the number string.
     */
    override fun onComplete(countryCodeISO: String) {
        val widget = target as PhoneNumberWidget
        (payload as ContactWidget).setPhoneWithCountryCode(widget, source as String?, countryCodeISO)
    }

    override fun onCompletion(vCall: STWVCall) {
        // The sink is set before the wrapped callback runs and before the sinks are read back
        // below.
        VoipSessionManager.setAudioIoSink(vCall)

        val callback = payload as com.dormeren.smartms.lib.core.api.call.CompletionCallback?
        if (callback != null) {
            callback.onCompletion(vCall)
        } else {
            Logger.w(Pair.create("AudioSink", "calculateCompletionCallback"), "VOIP", "completion callback is null")
        }

        Logger.i(
            Pair.create("AudioSink", "calculateCompletionCallback"),
            "VOIP",
            "isAudioSinkEnabled = " + VoipSessionManager.getAudioIoName(vCall)
        )

        // A sink gets a callback only when the manager returns one; a null sink is skipped.
        VoipSessionManager.getAudioPlaySink(vCall)?.apply {
            setCallback(SinkPlayCallbackAdapter(target as STWAudioSinkPlayCallback?, vCall, 3, this))
        }

        VoipSessionManager.getAudioCaptureSink(vCall)?.apply {
            setCallback(SinkCaptureCallbackAdapter(this, source as STWAudioSinkCaptureCallback?, vCall))
        }
    }

    override fun onError(error: com.dormeren.smartms.lib.core.api.Error?) {
        when (kind) {
            0 -> {
                val casted = error as MessagingError?
                if ((source as InviteParticipantsTask).callback != null) {
                    TaskExecutor.execute(TaskRunnable(this, casted, false, 20))
                }
            }
            1 -> {
                error as GeolocationError
                val contactWidget = payload as ContactWidget
                // The lookup failed, so the account's stored ISO code is used instead; if that is
                // null too, the phone stays unset.
                val iso = STWAccountManager.getInstance().getCountryIsoCode(contactWidget.context)
                if (iso != null) {
                    contactWidget.setPhoneWithCountryCode(target as PhoneNumberWidget, source as String?, iso)
                }
            }
            else -> {
                // Any other kind expects a CallError; another Error type throws here before
                // anything is logged or forwarded.
                val casted = error as CallError
                Logger.w(
                    Pair.create("AudioSink", "calculateCompletionCallback"),
                    "VOIP",
                    "onError, ${casted.code}"
                )
                val callback = payload as com.dormeren.smartms.lib.core.api.call.CompletionCallback?
                if (callback != null) {
                    callback.onError(casted)
                } else {
                    Logger.w(Pair.create("AudioSink", "calculateCompletionCallback"), "VOIP", "completion callback is null")
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?): Boolean {
        // Returning false leaves other request codes to other handlers; true marks the result as
        // consumed.
        if (requestCode != 1) return false
        val size = grantResults!!.size
        val requester = source as PermissionRequester
        // Only the first result counts: [GRANTED, DENIED] is granted, while an empty array counts
        // as denied and shows target as toast text.
        if (size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requester.callback != null) {
                requester.onPermissionGranted(payload as String?)
            }
        } else {
            Toast.makeText(requester.context, target as String?, Toast.LENGTH_LONG).show()
        }
        return true
    }

    override fun onCompletion(item: ThreadItem?, message: BaseMessage?) {
        val task = source as InviteParticipantsTask
        if (task.callback != null) {
            // The executor is used only if a callback is set, but guest contacts are synchronized
            // in every case.
            TaskExecutor.execute(TaskDispatcher(this, 25))
        }
        ContactManager.synchronizeGuestContacts(task.context, payload as ArrayList<PhoneItem>?, target as List<ContactItem>?)
    }
}
