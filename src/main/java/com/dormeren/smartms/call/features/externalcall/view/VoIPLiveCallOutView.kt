/*
 * Drives the on-screen state of an outgoing VoIP call: it inflates the call layout into a given
 * parent, then switches buttons, status text and indicators as the call moves through calling,
 * ringing, in-call and stopped phases. Each phase method returns a new state object wrapping this
 * view, and the many listener-setter overrides wire external callbacks to specific buttons in the
 * layout. The single shared state is the binding, so attachLayout has to run before any other
 * member. The onDismiss/onCancel pair toggles a two-contact layout, and whether that container is
 * visible decides which reconnect indicator is used.
 */
package com.dormeren.smartms.call.features.externalcall.view

import audio.route.AudioOption
import audio.AudioRoute
import app.audio.output.AudioOutputDialogController
import app.callout2.CallOutInCallStateListener
import app.callout2.CallOutRingingStateListener
import app.callout2.CallOutStateListener
import app.contacts3.ContactCallback
import app.config3.displayContact
import app.config3.loadImage
import contact.listener.ContactDetailListener
import contact.listener.ContactEventListener
import contact.listener.ContactSearchListener
import contact.listener.ContactStateListener
import contact.listener.ContactVisibilityListener
import app.databinding.CallFragmentBinding
import app.voip5.VoipActionCallback
import app.voip5.VoipValueCallback
import app.dialer.DialerKeyListener
import calling.ui.AmbientListeningViewContract
import calling.ui.AmbientListeningInCallContract
import calling.ui.AmbientListeningStateContract
import calling.ui.AmbientDispatcherContract
import calling.ui.AmbientUiContract
import calling.ui.CallingView
import calling.ui.CallStateCallback
import calling.ui.CallConnectionView
import callview.CallInitiatorView
import calling.ui.HoldView
import calling.ui.BaseCallback

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat

import androidx.core.view.isVisible

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

/**
 * Every override is final except the stopped and single-callee setup methods, which subclasses may
 * replace; the VoipParticipant name overload is also open.
 */
open class VoIPLiveCallOutView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    RelativeLayout(context, attributeSet, defStyle),
    AmbientListeningViewContract,
    CallingView,
    AmbientListeningInCallContract,
    AmbientListeningStateContract,
    CallInitiatorView,
    AmbientDispatcherContract,
    HoldView,
    ContactVisibilityListener,
    ContactCallback,
    ContactSearchListener,
    ContactEventListener,
    ContactDetailListener,
    AmbientUiContract,
    ContactStateListener {

    /**
     * Assigned only in attachLayout; because it is lateinit, touching any member that reads it
     * before that call throws UninitializedPropertyAccessException.
     */
    lateinit var binding: CallFragmentBinding

    /**
     * Exposed as a plain field for Java callers; while it stays null, onRefresh does nothing.
     */
    @JvmField
    var audioOutputController: AudioOutputDialogController? = null

    /**
     * Inflates the layout into the given parent, sets the starting button visibilities and returns
     * this view itself as the callback, so the caller keeps talking to the same object afterwards.
     */
    final override fun attachLayout(viewGroup: ViewGroup): BaseCallback {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "initView"), "CALL_OUT", "inflating call out view")
        binding = CallFragmentBinding.inflate(LayoutInflater.from(context), viewGroup)

        // These starting visibilities are set once here; no other method in this class changes the
        // visibility of endCallButton, moreButton, profileImage or videoButton, only their enabled
        // state.
        binding.endCallButton.visibility = View.GONE

        binding.moreButton.visibility = View.VISIBLE

        binding.profileImage.visibility = View.GONE

        binding.videoButton.visibility = View.VISIBLE

        return this
    }

    /**
     * These three callbacks are deliberately no-ops for an outgoing call view.
     */
    final override fun handleRejectState() = Unit

    final override fun onAcceptHandled() = Unit

    final override fun updateCallerInRinging(callerName: String) = Unit

    /**
     * The accept handler is bound to backButton, which only setViewInRinging makes visible, so
     * this click can reach the listener only while ringing.
     */
    final override fun setAcceptListener(listener: (() -> Unit)?) {
        binding.backButton.setOnClickListener { listener?.invoke() }
    }

    /**
     * Applies the given padding to the scroll view and to the buttons container, when they are present.
     *
     * @param left    The left padding.
     * @param top     The top padding.
     * @param right   The right padding.
     * @param bottom  The bottom padding.
     */
    final override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        binding.scrollView?.setPadding(left, top, right, bottom)
        binding.buttonsContainer?.setPadding(left, top, right, bottom)

    }

    /**
     * A blank time string removes the trailing drawable. For example, "" or "  " leaves the status
     * with no icon, while "00:12" shows the text with the drawable.
     */
    final override fun setDuration(time: String) {
        // Loaded on every call; getDrawable may return null, and setStatus then shows no icon.
        val drawable = ContextCompat.getDrawable(context, 2131231259)
        setStatus(time, if (time.isBlank()) null else drawable)
    }

    /**
     * Mirror of onCancel: shows the speaker, transfer and two-contact controls and hides the
     * overlay. The visibility of voipDoubleContactContainer set here later decides which reconnect
     * indicator is used.
     */
    final override fun onDismiss() {
        STWLoggerHelper.LOGGER.d(Pair.create("VoIPLiveCallOutView", "onTowSessions"), "CALL_OUT", "tow session free call")
        binding.speakerButton.visibility = View.VISIBLE
        binding.transferButton.visibility = View.VISIBLE
        binding.voipDoubleContactContainer.visibility = View.VISIBLE

        binding.overlayLayout.visibility = View.GONE
    }

    /**
     * Exact inverse of onDismiss, returning the layout to the single-session arrangement with the
     * overlay shown.
     */
    final override fun onCancel() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "onOneSession"), "CALL_OUT", "one session free call")
        binding.speakerButton.visibility = View.GONE
        binding.transferButton.visibility = View.GONE
        binding.voipDoubleContactContainer.visibility = View.GONE

        binding.overlayLayout.visibility = View.VISIBLE
    }

    /**
     * Only the first callback is wired, to addCallButton; enableCallback is never stored or
     * invoked.
     */
    final override fun onStateUpdated(listener: (() -> Unit)?, enableCallback: ((AudioOption) -> Unit)?) {
        binding.addCallButton.setOnClickListener { listener?.invoke() }
    }

    /**
     * The listener is captured in the click lambda, so calling this again replaces the previous
     * handler; a null listener leaves a click that does nothing.
     */
    final override fun onEvent(listener: VoipActionCallback?) {
        binding.recordButton.setOnClickListener {
            listener?.invoke()
        }
    }

    final override fun onNoiseReductionChange(isNoiseAudioReductionEnabled: Boolean) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoIPLiveCallOutView", "updateAudioSourceButton"), "CALL_OUT", "isNoiseAudioReductionEnabled: $isNoiseAudioReductionEnabled")
        // The image and the selected state are both derived from the same flag, so they change
        // together and cannot fall out of sync.
        binding.recordButton.setImageResource(if (isNoiseAudioReductionEnabled) 2131231584 else 2131231583)
        binding.recordButton.isSelected = isNoiseAudioReductionEnabled
    }

    final override fun setCameraClickListener(listener: VoipActionCallback?) {
        binding.cameraButton.setOnClickListener { listener?.invoke() }
    }

    /**
     * Only swaps the cameraButton image; enabling and disabling that button is left to the phase
     * methods.
     */
    final override fun onUserOnHoldChanged(isUserOnHold: Boolean) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoIPLiveCallOutView", "onUserOnHoldChanges"), "CALL_OUT", "isUserOnHold: $isUserOnHold")

        if (isUserOnHold) {
            binding.cameraButton.setImageResource(2131232100)
        } else {
            binding.cameraButton.setImageResource(2131232081)
        }
    }

    /**
     * Picks reconnectView when the two-contact container is visible and reconnectIndicator
     * otherwise, then fills both labels and turns on the loading image.
     */
    fun showReconnectIndicator() {
        if (binding.voipDoubleContactContainer.isVisible) {
            binding.reconnectView.visibility = View.VISIBLE
            binding.reconnectView.setAutoReconnexionLabels(
                binding.reconnectView.resources.getString(2132019400),
                binding.reconnectView.resources.getString(2132019404)
            )
            binding.reconnectView.setVisibilityImageLoading(true)
        } else {
            binding.reconnectIndicator.visibility = View.VISIBLE
            binding.reconnectIndicator.setAutoReconnexionLabels(
                binding.reconnectIndicator.resources.getString(2132019400),
                binding.reconnectIndicator.resources.getString(2132019404)
            )
            binding.reconnectIndicator.setVisibilityImageLoading(true)
        }
    }

    /**
     * Checks the same container at hide time, so it hides the indicator that was shown only if
     * that container's visibility has not changed in between; setViewInOnStopped hides both
     * indicators regardless.
     */
    fun hideReconnectIndicator() {
        if (binding.voipDoubleContactContainer.isVisible) {
            binding.reconnectView.visibility = View.GONE
        } else {
            binding.reconnectIndicator.visibility = View.GONE
        }
    }

    final override fun onAvailabilityChanged(canMute: Boolean) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoIPLiveCallOutView", "onMuteEnableChange"), "CALL_OUT", "canMute: $canMute")
        // Only enables or disables the button. onBroadcastChanged sets its selected state.
        binding.holdButton.isEnabled = canMute
    }

    /**
     * endCallButton starts hidden in attachLayout, so this handler fires only if something outside
     * this class shows the button.
     */
    final override fun onSearchResults(listener: VoipActionCallback?) {
        binding.endCallButton.setOnClickListener { listener?.invoke() }
    }

    /**
     * holdButton's click, enabled state and selected state are driven by three separate callbacks:
     * this one, onAvailabilityChanged and onBroadcastChanged.
     */
    final override fun onCallStateChanged(listener: VoipActionCallback?) {
        binding.holdButton.setOnClickListener { listener?.invoke() }
    }

    final override fun onBroadcastChanged(isMute: Boolean) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoIPLiveCallOutView", "updateMuteButtonState"), "CALL_OUT", "isMute: $isMute")
        binding.holdButton.isSelected = isMute
    }

    /**
     * Only the route is read. SPEAKER and EARPIECE share one image but only SPEAKER marks the
     * button as selected; any route not listed leaves the button unchanged.
     */
    final override fun onFilterChanged(audioOption: AudioOption, enabled: Boolean) {
        when (audioOption.route) {
            AudioRoute.SPEAKER -> {
                binding.addCallButton.setImageResource(2131232084)
                binding.addCallButton.isSelected = true
            }
            AudioRoute.BLUETOOTH -> {
                binding.addCallButton.setImageResource(2131232080)
                binding.addCallButton.isSelected = false
            }
            AudioRoute.EARPIECE -> {
                binding.addCallButton.setImageResource(2131232084)
                binding.addCallButton.isSelected = false
            }
            AudioRoute.HEADSET -> {
                binding.addCallButton.setImageResource(2131232063)
                binding.addCallButton.isSelected = false
            }
            else -> Unit
        }
    }

    /**
     * Enables or disables the same addCallButton whose image onFilterChanged sets;
     * setViewInRinging also disables it, and this method is the only place here that turns it back
     * on.
     */
    final override fun onLoadingChanged(canChangeAudioOutput: Boolean) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoIPLiveCallOutView", "onAudioOutputEnableChanges"), "CALL_OUT", "canChangeAudioOutput: $canChangeAudioOutput")
        binding.addCallButton.isEnabled = canChangeAudioOutput
    }

    final override fun setVoiceVolume(voiceVolumeNumber: Int) {
        // Zero uses INVISIBLE, not GONE, so the dots keep their layout space and nearby views do
        // not shift. Any other value, including a negative one, is passed straight to
        // setVolumeLevel.
        when (voiceVolumeNumber) {
            0 -> binding.voiceVolumeDots.visibility = View.INVISIBLE
            else -> {
                binding.voiceVolumeDots.visibility = View.VISIBLE
                binding.voiceVolumeDots.setVolumeLevel(voiceVolumeNumber)
            }
        }
    }

    /**
     * Unlike the other click bindings, this one passes the view itself as the value to the
     * listener.
     */
    final override fun onDetailsUpdated(listener: VoipValueCallback?) {
        binding.videoButton.setOnClickListener { listener?.invoke(this) }
    }

    final override fun onListenerDetached(listener: (() -> Unit)?) {
        binding.transferButton.setOnClickListener { listener?.invoke() }
    }

    final override fun onListenerAttached(listener: (() -> Unit)?) {
        binding.speakerButton.setOnClickListener { listener?.invoke() }
    }

    final override fun setRejectClickListener(listener: VoipActionCallback?) {
        binding.moreButton.setOnClickListener { listener?.invoke() }
    }
    /**
     * Only the level is forwarded here; whether the indicator is shown is controlled by
     * onNetworkAvailabilityChanged and by the phase methods.
     */
    final override fun setNetworkIndicatorLevel(level: Int) {
        binding.networkIndicator.setQualityLevel(level)
    }

    final override fun onNetworkAvailabilityChanged(isConnecting: Boolean) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoIPLiveCallOutView", "onNetworkAvailabilityChanges"), "CALL_OUT", "isConnecting: $isConnecting")
        binding.networkIndicator.visibility = if (isConnecting) View.VISIBLE else View.GONE
    }

    /**
     * The keypad size is frozen in a posted runnable. When it runs, the container's current pixel
     * width and height are written back as fixed layout params, so later content changes do not
     * resize it; if the container has not been measured by then, both values are 0 and it stays
     * pinned at zero.
     */
    override fun setUpSingleCalleeView(stwSingleContact: STWSingleContact?) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setUpSingleRecipientView"), "CALL_OUT", "contact: $stwSingleContact")

        binding.keypadContainer.post {
            val width = binding.keypadContainer.width
            val height = binding.keypadContainer.height
            val layoutParams = binding.keypadContainer.layoutParams
            layoutParams.width = width
            layoutParams.height = height
            binding.keypadContainer.layoutParams = layoutParams
        }

        // A null contact is passed straight to displayContact, and the blurred image then receives
        // a null photo URI.
        binding.originalImageContactCall.displayContact(stwSingleContact)
        binding.blurredImageContactCall.loadImage(context, stwSingleContact?.photoUri)
    }

    /**
     * A null contact, or one with a null or empty name, shows defaultValue. A name of only spaces
     * counts as non-empty and is shown as is. isCallIn is not read.
     */
    override fun setUpSingleCalleeNameView(contact: STWSingleContact?, defaultValue: String, isCallIn: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setUpSingleCalleeNameView"), "CALL_OUT", "callee: $contact, default value: $defaultValue")
        if (contact != null) {
            if (contact.displayName != null && contact.displayName!!.isNotEmpty()) {
                binding.durationText.text = contact.displayName
            } else {
                binding.durationText.text = defaultValue
            }
        } else binding.durationText.text = defaultValue
    }

    /**
     * startThreeDotAnimation and stopThreeDotAnimation are called in pairs by the phase methods:
     * calling and ringing start the animation, while in-call and stopped stop it.
     */
    fun startThreeDotAnimation() {
        STWLoggerHelper.LOGGER.d(Pair.create("VoIPLiveCallOutView", "startThreeDotAnimation"), "CALL_OUT", "start three dot animation")
        binding.typingDots.visibility = View.VISIBLE
        binding.typingDots.startDotsAnimation()
    }

    fun stopThreeDotAnimation() {
        STWLoggerHelper.LOGGER.d(Pair.create("VoIPLiveCallOutView", "stopThreeDotAnimation"), "CALL_OUT", "stop three dot animation")
        binding.typingDots.stopDotsAnimation()
        binding.typingDots.visibility = View.GONE
    }

    /**
     * Falls back to the participant identifier instead of a caller-supplied default; a blank but
     * non-empty name is still displayed.
     */
    open fun setUpSingleCalleeNameView(voipParticipant: VoipParticipant, isCallIn: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setUpSingleCalleeNameView"), "CALL_OUT", "callee: $voipParticipant")

        val displayName = voipParticipant.displayName
        if (displayName != null && displayName.isNotEmpty()) {
            binding.durationText.text = displayName
        } else {
            binding.durationText.text = voipParticipant.identifier
        }
    }

    /**
     * Fills the first slot of the two-contact layout (secondaryText and firstImageContactCall);
     * onContactSelected fills the second slot in the same way.
     */
    final override fun onContactRemoved(stwSingleContact: STWSingleContact, defaultValue: String?) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "updateFirstSession"), "CALL_OUT", "callee: ${stwSingleContact.contactId}, default value: $defaultValue")
        if (stwSingleContact.displayName != null && stwSingleContact.displayName!!.isNotEmpty()) {
            binding.secondaryText.text = stwSingleContact.displayName
        } else {
            binding.secondaryText.text = defaultValue
        }
        binding.firstImageContactCall.displayContact(stwSingleContact)
    }

    /**
     * Same fallback as onContactRemoved, but it writes tertiaryText and secondImageContactCall; a
     * null defaultValue leaves the text empty.
     */
    final override fun onContactSelected(contact: STWSingleContact, defaultValue: String?) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "updateSecondSessionContact"), "CALL_OUT", "callee: ${contact.contactId}, default value: $defaultValue")
        if (contact.displayName != null && contact.displayName!!.isNotEmpty()) {
            binding.tertiaryText.text = contact.displayName
        } else {
            binding.tertiaryText.text = defaultValue
        }
        binding.secondImageContactCall.displayContact(contact)
    }

    /**
     * Every phase method routes its status through here, so text and icon are always replaced
     * together.
     */
    fun setStatus(status: String?, drawable: Drawable?) {
        binding.statusText.text = status
        // The drawable goes in the end slot, which is right of the text in left-to-right layouts;
        // a null drawable clears any icon left by an earlier call.
        binding.statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * Stops the animation and shows the drawable with empty text until setDuration supplies a
     * time. Camera and video are re-enabled because calling and ringing disabled them.
     */
    final override fun setViewInInCall(gotoConversationActivity: Boolean): CallStateCallback {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInInCall"), "CALL_OUT", "view transferred into inCall state")
        stopThreeDotAnimation()
        binding.backButton.visibility = View.GONE
        val drawable = ContextCompat.getDrawable(context, 2131231259)
        setStatus("", drawable)
        binding.cameraButton.isEnabled = true
        binding.videoButton.isEnabled = true
        binding.networkIndicator.visibility = View.VISIBLE
        return CallOutInCallStateListener(this)
    }

    /**
     * Sets a status only for the listed reason codes, then applies the same teardown for every
     * reason: animation stopped, back button and both reconnect indicators hidden, network
     * indicator hidden, and four buttons disabled.
     */
    override fun setViewInOnStopped(reason: Int) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInOnStopped"), "CALL_OUT", "view transferred into onStopped state reason: $reason")
        when (reason) {
            9 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInOnStopped"), "CALL_OUT", "end call reason: END_CALL_STATUS_SUCCESS")
                val endCallText = context.getString(2132019463)
                setStatus(endCallText, null)
            }
            3 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInOnStopped"), "CALL_OUT", "end call reason: DECLINED")
                val text = context.getString(2132019470)
                setStatus(text, null)
            }
            // This code only logs and keeps whatever status was already shown.
            12 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInOnStopped"), "CALL_OUT", "end call reason: BLOCKED_BY_CALL_BARRING")
            }
            4 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInOnStopped"), "CALL_OUT", "end call reason: BUSY")
                val text = context.getString(2132019469)
                setStatus(text, null)
            }
            7 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInOnStopped"), "CALL_OUT", "end call reason: CUG_DENIED")
                val text = context.getString(2132019388)
                setStatus(text, null)
            }
            // Uses the same string as code 9, so the user sees these two endings identically.
            1 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInOnStopped"), "CALL_OUT", "end call reason: UNKNOWN_SUBSCRIBER")
                val text = context.getString(2132019463)
                setStatus(text, null)
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInOnStopped"), "CALL_OUT", "end call reason: UNANSWERING")
                val text = context.getString(2132019475)
                setStatus(text, null)
            }
            // Two strings are joined with no separator, so any spacing has to come from the
            // resources themselves.
            8 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInOnStopped"), "CALL_OUT", "end call reason: NO_NETWORK")
                setStatus("${context.getString(2132019463)}${context.getString(2132019393)}", null)
            }
            -1, 5, 6 -> {
                // these reasons leave the status text unchanged
            }
            else -> {
                // Any code not listed above clears the status text and icon.
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInOnStopped"), "CALL_OUT", "end call reason: other reason")
                setStatus("", null)
            }
        }
        // Runs for every reason, including the ones that leave the status unchanged.
        stopThreeDotAnimation()
        binding.backButton.visibility = View.GONE

        binding.reconnectIndicator.visibility = View.GONE
        binding.reconnectView.visibility = View.GONE

        binding.networkIndicator.visibility = View.GONE
        binding.moreButton.isEnabled = false
        binding.endCallButton.isEnabled = false
        binding.videoButton.isEnabled = false
        binding.cameraButton.isEnabled = false
    }

    /**
     * Entry phase of the outgoing call: starts the animation, disables camera and video until
     * setViewInInCall, and hands back a fresh state object tied to this view.
     */
    final override fun setViewInCalling(gotoConversationActivity: Boolean): CallConnectionView {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInCalling"), "CALL_OUT", "view transferred into calling state")
        startThreeDotAnimation()
        val text = context.getString(2132019465)
        setStatus(text, null)
        binding.backButton.visibility = View.GONE
        binding.videoButton.isEnabled = false
        binding.cameraButton.isEnabled = false
        return CallOutStateListener(this)
    }

    /**
     * An empty or null primaryText uses the plain ringing string; otherwise primaryText is passed
     * as the format argument to the second string.
     */
    final override fun setViewInRinging(primaryText: String?, callerName: String): CallConnectionView {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInRinging"), "CALL_OUT", "view transferred into ringing state")
        startThreeDotAnimation()
        if (primaryText.isNullOrEmpty()) {
            val text = context.getString(2132019472)
            setStatus(text, null)
        } else {
            val text = context.getString(2132019394, primaryText)
            setStatus(text, null)
        }
        // addCallButton is disabled here and only onLoadingChanged re-enables it; none of the
        // other phase methods restore it.
        binding.addCallButton.isEnabled = false
        binding.cameraButton.isEnabled = false
        binding.videoButton.isEnabled = false
        // Ringing is the only phase that shows backButton, which carries the accept handler set in
        // setAcceptListener.
        binding.backButton.visibility = View.VISIBLE
        binding.networkIndicator.visibility = View.GONE
        return CallOutRingingStateListener(this)
    }

    /**
     * Each key press is forwarded as its string to the listener; with a null listener, presses are
     * ignored but the key listener is still installed.
     */
    final override fun onDetailsLoaded(listener: VoipValueCallback?) {
        binding.dialerKeyboard.setDialerKeyListener(object : DialerKeyListener {
            override fun onDialerKeyDown(key: String) {
                listener?.invoke(key)
            }
        })
    }

    /**
     * Only dismisses the audio output dialog through the controller and does nothing else to the
     * view.
     */
    final override fun onRefresh() {
        audioOutputController?.dismiss()
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
