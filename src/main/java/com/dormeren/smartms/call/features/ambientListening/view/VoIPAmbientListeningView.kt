package com.dormeren.smartms.call.features.ambientListening.view

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.audio.output.AudioOutputDialogController
import app.call.ambient.AmbientCallListener
import app.call.ambient.RingingViewListener
import app.call.ambient.TaggedAction
import app.callout2.CallControlClickListener
import app.voip5.VoipActionCallback
import calling.ui.AmbientListeningInCallContract
import calling.ui.AmbientListeningViewContract
import calling.ui.BaseCallback
import calling.ui.CallConnectionView
import calling.ui.CallStateCallback
import com.dormeren.smartms.R
import com.dormeren.smartms.databinding.VoipAmbientListeningViewBinding
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

/**
 * Call view of the ambient listening screen (AmbientListeningCallActivity): the call info text,
 * the accept and reject buttons. Ringing hands back a
 * RingingViewListener, the call in progress an AmbientCallListener.
 */
open class VoIPAmbientListeningView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attributeSet, defStyle), AmbientListeningViewContract, AmbientListeningInCallContract,
    BaseCallback {

    lateinit var binding: VoipAmbientListeningViewBinding
    var audioRouteSheet: AudioOutputDialogController? = null
    var onInCallStarted: (() -> Unit)? = null
    var ambientAction: (() -> Unit)? = null

    /** The name of who is talking, shown as the contact name of the call info. */
    var talkerName: String? = null
        set(value) {
            field = value
            binding.callInfoText.updateContactName(value)
        }

    override fun attachLayout(parent: ViewGroup): BaseCallback {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "initView"), "AMBIENT_LISTENING", "inflate the layout")
        val ambientListeningView = LayoutInflater.from(context).inflate(R.layout.voip_ambient_listening_view, parent, false)
        parent.addView(ambientListeningView)
        binding = VoipAmbientListeningViewBinding.bind(ambientListeningView)
        return this
    }

    override fun setRejectClickListener(listener: VoipActionCallback?) {
        binding.rejectButton.setOnClickListener(CallControlClickListener(11) { listener?.invoke() })
    }

    override fun setAcceptListener(listener: (() -> Unit)?) {
        binding.acceptButton.setOnClickListener(CallControlClickListener(16, listener))
    }

    override fun onAcceptHandled() {
        binding.acceptButton.isEnabled = true
    }

    override fun handleRejectState() {
        binding.rejectButton.isEnabled = true
    }

    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        binding.root.setPadding(left, top, right, bottom)
    }

    /** Dismisses the audio output dialog, when one is shown. */
    override fun onRefresh() {
        audioRouteSheet?.dismiss()
    }

    override fun setViewInRinging(transferorName: String?, callerName: String?): CallConnectionView {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "setViewInRinging"), "AMBIENT_LISTENING",
            "view transferred into ringing state")
        updateCallerInRinging(callerName)
        return RingingViewListener(this)
    }

    /** Shows "<caller> is receiving the call"; an empty name leaves the text as it is. */
    override fun updateCallerInRinging(callerName: String?) {
        TaggedAction(0, callerName.orEmpty(), this)()
    }

    override fun setViewInInCall(isStarted: Boolean): CallStateCallback {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "setViewInInCall"), "AMBIENT_LISTENING",
            "view transferred into inCall state, isStarted = $isStarted")
        binding.acceptButton.visibility = GONE
        return AmbientCallListener(this)
    }

    override fun setUpSingleCalleeNameView(singleContact: STWSingleContact?, calleeName: String?, isIncomingCall: Boolean) {
    }

    override fun setUpSingleCalleeView(contact: STWSingleContact?) {
    }
}
