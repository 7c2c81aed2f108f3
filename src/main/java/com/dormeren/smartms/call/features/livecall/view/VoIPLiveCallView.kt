/*
 * Drives the screen of one live VoIP call as a RelativeLayout, and implements the many call and
 * contact interfaces through which outside call logic pushes state into it. attachLayout must run
 * first, because it fills the lateinit binding that every other method reads. Call state moves
 * through setViewInCalling, setViewInRinging, setViewInInCall and setViewInOnStopped; the first
 * three return listener objects that wrap this view. Other overrides either bind button clicks to
 * supplied callbacks or store them in the three callback fields. The visibility of
 * voipDoubleContactContainer decides whether the reconnect methods use reconnectView or the
 * compact reconnectIndicator, and the status line is written through setStatusText.
 */
package com.dormeren.smartms.call.features.livecall.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import audio.route.AudioOption
import audio.AudioRoute
import app.audio.output.AudioOutputDialogController
import app.calltype.AcceptButtonUiState
import calling.ui.CallInfoView
import calling.ui.AmbientDispatcherContract
import calling.ui.AmbientInflateContract
import calling.ui.AmbientListeningInCallContract
import calling.ui.AmbientListeningStateContract
import calling.ui.AmbientListeningViewContract
import calling.ui.AmbientUiContract
import calling.ui.BaseCallback
import calling.ui.CallConnectionView
import callview.CallInitiatorView
import calling.ui.CallStateCallback
import calling.ui.CallingView
import calling.ui.HoldView
import calling.ui.TransferCallView
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import app.config3.displayContact
import app.config3.loadImage
import contact.listener.ContactActionListener
import contact.listener.ContactDetailListener
import contact.listener.ContactEventListener
import contact.listener.ContactSearchListener
import contact.listener.ContactSelectionListener
import contact.listener.ContactStateListener
import contact.listener.ContactUpdateListener
import contact.listener.ContactVisibilityListener
import app.contacts3.ContactCallback
import app.databinding.CallFragmentBinding
import livecall.CallingStateListener
import livecall.InCallStateListener
import livecall.LiveCallClickListener
import livecall.RingingStateListener
import clicks.setOnSingleClickListener
import app.voip5.VoipActionCallback
import app.voip.click.VoipActionClickListener
import app.voip5.VoipValueCallback
import app.dialer.DialerKeyListener

open class VoIPLiveCallView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attributeSet, defStyle), CallingView,
        AmbientListeningStateContract, AmbientListeningViewContract, AmbientListeningInCallContract, TransferCallView, HoldView, ContactSearchListener, ContactSelectionListener, ContactActionListener,
        AmbientDispatcherContract, ContactUpdateListener, ContactStateListener, ContactDetailListener, CallInitiatorView, ContactCallback, AmbientUiContract, CallInfoView,
        ContactEventListener, AmbientInflateContract, ContactVisibilityListener {

    /**
     * Set only in attachLayout; reading it earlier throws UninitializedPropertyAccessException, so
     * no other method may run before attachLayout.
     */
    internal lateinit var binding: CallFragmentBinding
    /**
     * Nullable, so onRefresh does nothing while no audio output dialog has been stored.
     */
    var audioOutputDialog: AudioOutputDialogController? = null
    /**
     * Filled by onSelectionChanged; this class stores it and does not call it.
     */
    var conversationCallback: (() -> Unit)? = null
    /**
     * Filled by onActionPerformed.
     */
    var locateCallback: (() -> Unit)? = null
    /**
     * Filled by onUpdate, which also logs the start of the video stream.
     */
    var videoStreamCallback: (() -> Unit)? = null

    override fun attachLayout(viewGroup: ViewGroup): BaseCallback {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "initView"), "AUDIO_LIVE_CALL", "inflate the layout")
        // The two-argument binding inflate places the layout's views into viewGroup rather than
        // into this RelativeLayout; the method then returns the view itself as the BaseCallback.
        binding = CallFragmentBinding.inflate(LayoutInflater.from(context), viewGroup)
        // Initial button set: more and mic are shown and mute is removed from layout; later state
        // methods only enable or disable these buttons.
        binding.moreButton.visibility = View.VISIBLE
        binding.muteButton.visibility = View.GONE
        binding.micButton.visibility = View.VISIBLE
        return this
    }

    override fun setUpSingleCalleeView(stwSingleContact: STWSingleContact?) {
        // For a single callee the end call button is removed and the video button is shown.
        binding.endCallButton.visibility = View.GONE

        binding.videoButton.visibility = View.VISIBLE

        // Posted so bringToFront runs after the current layout pass, keeping the keypad container
        // above views drawn later in the same parent.
        binding.keypadContainer.post { binding.keypadContainer.bringToFront() }
        // The same contact feeds both the sharp photo and the blurred background; a null contact
        // is passed through to both extension calls unchanged.
        binding.originalImageContactCall.displayContact(stwSingleContact)
        binding.blurredImageContactCall.loadImage(this.context, stwSingleContact?.photoUri)
    }

    override fun setViewInCalling(isSingleParticipant: Boolean): CallConnectionView {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInCalling"), "AUDIO_LIVE_CALL", "view transferred into calling state")
        // An open DTMF keypad is closed and the footer restored, so keypad and footer are not both
        // visible while calling.
        if (binding.voipCallDialerDtmf.visibility == View.VISIBLE) {
            binding.voipCallDialerDtmf.visibility = View.GONE
            binding.footerLayout.visibility = View.VISIBLE
        }
        startThreeDotAnimation()
        // The title is set only for a single participant; otherwise whatever title was shown
        // before is kept.
        if (isSingleParticipant) {
            binding.titleText.visibility = View.VISIBLE
            val callType = context.getString(R.string.user_call_title)
            binding.titleText.text = callType
        }
        val text = context.getString(R.string.user_calling_text)
        setStatusText(text, null)
        // Video, mic and camera stay disabled until setViewInInCall re-enables them.
        binding.videoButton.isEnabled = false
        binding.micButton.isEnabled = false
        binding.cameraButton.isEnabled = false
        return CallingStateListener(this)
    }

    override fun setViewInRinging(callType: String?, callerName: String): CallConnectionView {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInRinging"), "AUDIO_LIVE_CALL", "view transferred into ringing state")
        startThreeDotAnimation()
        // A null or empty call type uses the plain ringing text; otherwise the call type is passed
        // as the format argument of the ringing string.
        if (callType.isNullOrEmpty()) {
            val text = context.getString(R.string.user_ringing_text)
            setStatusText(text, null)
        } else {
            var text: String = context.getString(R.string.user_ringing_call_type_text, callType)
            setStatusText(text, null)
        }
        // addCallButton is not re-enabled by setViewInInCall; only onLoadingChanged turns it back
        // on.
        binding.addCallButton.isEnabled = false
        binding.cameraButton.isEnabled = false
        binding.micButton.isEnabled = false
        binding.videoButton.isEnabled = false
        return RingingStateListener(this)
    }

    /**
     * Enters the connected state: the dot animation stops and the status text is cleared and given
     * the call icon, until setDuration starts supplying the elapsed time. isConnecting is passed
     * through to the returned InCallStateListener unchanged.
     */
    override fun setViewInInCall(isConnecting: Boolean): CallStateCallback {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInInCall"), "AUDIO_LIVE_CALL", "view transferred into inCall state")
        stopThreeDotAnimation()
        setStatusText("", ContextCompat.getDrawable(context, R.drawable.ic_call))
        binding.cameraButton.isEnabled = true
        binding.micButton.isEnabled = true
        // The call title set while calling is hidden once connected.
        binding.titleText.visibility = View.GONE
        binding.videoButton.isEnabled = true
        return InCallStateListener(this, isConnecting)
    }

    /**
     * Maps the integer stop reason to a status message, then always disables the call controls and
     * hides both reconnect views. Reasons 8 and 9 reuse the unknown-subscriber string, and 8
     * appends the no-network text directly with no separator. Reason 12 only logs and keeps the
     * current text, while any unlisted value clears it.
     */
    override fun setViewInOnStopped(reason: Int) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInOnStopped"), "AUDIO_LIVE_CALL", "view transferred into onStopped state")
        when (reason) {
            1 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInOnStopped"), "AUDIO_LIVE_CALL", "end call reason: UNKNOWN_SUBSCRIBER")
                val text = context.getString(R.string.user_unknown_subscriber)
                setStatusText(text, null)
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInOnStopped"), "AUDIO_LIVE_CALL", "end call reason: UNANSWERING")
                val text = context.getString(R.string.stop_call_no_anwer_error)
                setStatusText(text, null)
            }
            3 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInOnStopped"), "AUDIO_LIVE_CALL", "end call reason: DECLINED")
                val text = context.getString(R.string.stop_call_decline_error)
                setStatusText(text, null)
            }
            4 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInOnStopped"), "AUDIO_LIVE_CALL", "end call reason: BUSY")
                val text = context.getString(R.string.stop_call_busy_error)
                setStatusText(text, null)
            }
            // -1 means there is no stop reason; the status text is left as it is
            -1, 5, 6 -> {
            }
            7 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInOnStopped"), "AUDIO_LIVE_CALL", "end call reason: CUG_DENIED")
                val text = context.getString(R.string.user_cug_canceled)
                setStatusText(text, null)
            }
            8 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInOnStopped"), "AUDIO_LIVE_CALL", "end call reason: NO_NETWORK")
                val text = context.getString(R.string.user_unknown_subscriber) + context.getString(R.string.no_network_connected)
                setStatusText(text, null)
            }
            9 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInOnStopped"), "AUDIO_LIVE_CALL", "end call reason: END_CALL_STATUS_SUCCESS")
                val text = context.getString(R.string.user_unknown_subscriber)
                setStatusText(text, null)
            }
            12 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInOnStopped"), "AUDIO_LIVE_CALL", "end call reason: BLOCKED_BY_CALL_BARRING")
            }
            else -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInOnStopped"), "AUDIO_LIVE_CALL", "end call reason: other reason")
                setStatusText("", null)
            }
        }
        stopThreeDotAnimation()
        binding.reconnectIndicator.visibility = View.GONE
        binding.reconnectView.visibility = View.GONE
        // moreButton is the button wired by setRejectClickListener; after a stop it stays disabled
        // until handleRejectState enables it again.
        binding.moreButton.isEnabled = false
        binding.endCallButton.isEnabled = false
        binding.videoButton.isEnabled = false
        binding.micButton.isEnabled = false
        binding.cameraButton.isEnabled = false
    }

    /**
     * Shows the callee name in durationText. Example: displayName "Ann", defaultValue "+331",
     * isCallIn true gives durationText "Ann" and a visible nameText "+331". With an empty
     * displayName both texts show "+331", since "+331" differs from "". With a non-null contact
     * and isCallIn false, nameText visibility is left unchanged; a null contact hides it.
     */
    override fun setUpSingleCalleeNameView(contact: STWSingleContact?, defaultValue: String, isCallIn: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setUpSingleCalleeNameView"), "AUDIO_LIVE_CALL", "default value: $defaultValue")
        if (contact != null) {
            if (contact.displayName != null && contact.displayName!!.isNotEmpty()) {
                binding.durationText.text = contact.displayName
            } else {
                binding.durationText.text = defaultValue
            }
            if (isCallIn && !defaultValue.equals(contact.displayName)) {
                binding.nameText.visibility = View.VISIBLE
                binding.nameText.text = defaultValue
            }
        } else {
            binding.nameText.visibility = View.GONE
            binding.durationText.text = defaultValue
        }
    }

    /**
     * Same layout rule built from a participant, with identifier as the fallback. Unlike the
     * contact version, a null displayName hides nameText even for an incoming call, while an empty
     * one shows identifier in both texts when isCallIn is true.
     */
    open fun setUpSingleCalleeNameView(voipParticipant: VoipParticipant, isCallIn: Boolean) {
        val displayName = voipParticipant.displayName
        if (displayName != null) {
            if (displayName.isNotEmpty()) {
                binding.durationText.text = displayName
            } else {
                binding.durationText.text = voipParticipant.identifier
            }
            if (isCallIn && voipParticipant.identifier != voipParticipant.displayName) {
                binding.nameText.visibility = View.VISIBLE
                binding.nameText.text = voipParticipant.identifier
            }
        } else {
            binding.nameText.visibility = View.GONE
            binding.durationText.text = voipParticipant.identifier
        }
    }

    override fun onAcceptButtonChanges(acceptButtonUiStates: AcceptButtonUiState) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "onAcceptButtonChanges"), "AUDIO_LIVE_CALL", "acceptButtonUiStates: $acceptButtonUiStates")
        // Appearance chosen by the ordinal of the accept button state
        when (acceptButtonUiStates.ordinal) {
            // Index 0 gives backButton the green accept look, 1 hides it, and every other index
            // gives the small minimize look; reordering the enum's constants changes which look
            // each state gets.
            0                   -> {
                binding.backButton.visibility = View.VISIBLE
                binding.backButton.setImageResource(R.drawable.ic_call)
                binding.backButton.background = ContextCompat.getDrawable(binding.backButton.context, R.drawable.bg_accept_button)
            }
            1                   -> {
                binding.backButton.visibility = View.GONE
            }
            else                -> {
                binding.backButton.visibility = View.VISIBLE
                binding.backButton.setImageResource(R.drawable.ic_minimize)
                binding.backButton.background = ContextCompat.getDrawable(binding.backButton.context, R.drawable.bg_small_button)
            }
        }
    }

    override fun onAvailabilityChanged(enable: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "onMuteEnableChange"), "AUDIO_LIVE_CALL", "canMute: $enable")
        // Only the enabled state of holdButton follows this flag; its selected state is set by
        // onBroadcastChanged.
        binding.holdButton.isEnabled = enable
    }

    override fun onLoadingChanged(enable: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "onAudioOutputEnableChanges"), "AUDIO_LIVE_CALL", "canChangeAudioOutput: $enable")
        // The only place that re-enables addCallButton after setViewInRinging disables it.
        binding.addCallButton.isEnabled = enable
    }

    override fun onTransferAvailable(enable: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "onTransferAvailable"), "AUDIO_LIVE_CALL", "canTransfer: $enable")
        // Shares backButton's enabled state with onAcceptHandled, which sets it to true
        // unconditionally.
        binding.backButton.isEnabled = enable
    }

    override fun onExistOtherOngoingCallChanges(isExistOtherOngoingCall: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "onExistOtherOngoingCallChanges"), "AUDIO_LIVE_CALL", "isExistOtherOngoingCall: $isExistOtherOngoingCall")
        // Another ongoing call only dims backButton to half opacity; its enabled state and click
        // handler are unchanged.
        val alpha = if (isExistOtherOngoingCall) 0.5f else 1f
        binding.backButton.alpha = alpha
    }

    override fun onBroadcastChanged(isMute: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "onMuteChange"), "AUDIO_LIVE_CALL", "isMute: $isMute")
        // The flag drives the selected state of holdButton, so its drawable can show the muted
        // look.
        binding.holdButton.isSelected = isMute
    }

    override fun onUserOnHoldChanged(isUserOnHold: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "onUserOnHoldChanges"), "AUDIO_LIVE_CALL", "isUserOnHold: $isUserOnHold")
        if (isUserOnHold) {
            // The camera button swaps between two icons on the hold flag; its enabled state is
            // left to the call state methods.
            binding.cameraButton.setImageResource(R.drawable.ic_black_list)
        } else {
            binding.cameraButton.setImageResource(R.drawable.ic_add)
        }
    }

    override fun onNoiseReductionChange(isNoiseAudioReductionEnabled: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "onNoiseReductionChange"), "AUDIO_LIVE_CALL", "isNoiseAudioReductionEnabled: $isNoiseAudioReductionEnabled")
        // Icon and selected state move together, so the button's look matches the flag in both
        // cases.
        binding.recordButton.setImageResource(if (isNoiseAudioReductionEnabled) R.drawable.ic_wave else R.drawable.ic_not_record)
        binding.recordButton.isSelected = isNoiseAudioReductionEnabled
    }

    override fun onNetworkAvailabilityChanged(isConnecting: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "onNetworkAvailabilityChanges"), "AUDIO_LIVE_CALL", "isConnecting: $isConnecting")
        // INVISIBLE rather than GONE keeps the indicator's space in the layout, so neighbouring
        // views do not shift when it toggles.
        val networkIndicatorVisibility = if (isConnecting) View.VISIBLE else View.INVISIBLE
        binding.networkIndicator.visibility = networkIndicatorVisibility
    }

    override fun onFilterChanged(audioOption: AudioOption, shouldShowTransferView: Boolean) {
        // Icon chosen by the ordinal of the selected audio output
        when (audioOption.route) {
            // Speaker and earpiece share one icon; only the selected state, true for speaker and
            // false for earpiece, tells them apart. Routes not listed leave the icon and selection
            // as they were.
            AudioRoute.SPEAKER -> {
                binding.addCallButton.setImageResource(R.drawable.ic_speaker)
                binding.addCallButton.isSelected = true
            }
            AudioRoute.HEADSET -> {
                binding.addCallButton.setImageResource(R.drawable.ic_headset)
                binding.addCallButton.isSelected = false
            }
            AudioRoute.EARPIECE -> {
                binding.addCallButton.setImageResource(R.drawable.ic_speaker)
                binding.addCallButton.isSelected = false
            }
            AudioRoute.BLUETOOTH -> {
                binding.addCallButton.setImageResource(R.drawable.ic_bluetooth)
                binding.addCallButton.isSelected = false
            }
            else -> Unit
        }
    }

    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Both layouts are nullable in the binding, so in a layout without one of them the safe
        // call skips it; the same four insets go to both.
        binding.contentLayout?.setPadding(left, top, right, bottom)
        binding.controlsLayout?.setPadding(left, top, right, bottom)
    }

    override fun onListenerAttached(lambda: () -> Unit) {
        // setOnClickListener keeps one listener, so a later call replaces the earlier lambda on
        // speakerButton.
        binding.speakerButton.setOnClickListener { lambda() }
    }

    override fun handleRejectState() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "handleRejectState"), "AUDIO_LIVE_CALL", "reject button of live call is enabled = true")
        // Counterpart of setViewInOnStopped, which disables moreButton.
        binding.moreButton.isEnabled = true
    }

    override fun onAcceptHandled() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "handleAcceptState"), "AUDIO_LIVE_CALL", "accept button of live call is enabled: true")
        // Sets backButton enabled regardless of the last onTransferAvailable value.
        binding.backButton.isEnabled = true
    }

    override fun onCancel() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "onOneSession"), "AUDIO_LIVE_CALL", "one session free call")
        // Hides the second-session controls and shows the overlay; onDismiss does the exact
        // inverse. Hiding voipDoubleContactContainer also switches later reconnect messages to
        // reconnectIndicator.
        binding.speakerButton.visibility = View.GONE
        binding.transferButton.visibility = View.GONE
        binding.voipDoubleContactContainer.visibility = View.GONE
        binding.overlayLayout.visibility = View.VISIBLE
    }

    override fun onRefresh() {
        // Closes the audio output dialog if one is open.
        audioOutputDialog?.dismiss()
    }

    override fun onDismiss() {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipLiveCallView", "onTowSessions"), "AUDIO_LIVE_CALL", "tow session free call")
        // Restores the two-session layout removed by onCancel, so reconnect messages go to the
        // full reconnectView again.
        binding.speakerButton.visibility = View.VISIBLE
        binding.transferButton.visibility = View.VISIBLE
        binding.voipDoubleContactContainer.visibility = View.VISIBLE
        binding.overlayLayout.visibility = View.GONE
    }

    override fun onStateUpdated(changeListener: () -> Unit,
                                cancelListener: (AudioOption) -> Unit) {
        // Kind 10 is this view's audio output action: the first listener hands back the outputs
        // on offer, the second takes the chosen one; the dialog lands in audioOutputDialog.
        binding.addCallButton.setOnClickListener(VoipActionClickListener(changeListener, this, 10, cancelListener))
    }

    fun showReconnecting() {
        // With the two-contact container shown, the full reconnectView gets the room message and
        // its loading image; otherwise the compact reconnectIndicator shows the same labels.
        // hideReconnectView and resetCallerViews choose by the same test, so they hide the
        // matching widget only while that container's visibility is unchanged.
        if (binding.voipDoubleContactContainer.visibility == View.VISIBLE) {
            binding.reconnectView.visibility = View.VISIBLE
            with(binding.reconnectView) {
                setAutoReconnexionLabels(resources.getString(R.string.reconnecting_text_message_room),
                                         resources.getString(R.string.reconnecting_text_information_message_room))
                setVisibilityImageLoading(true)
            }
        } else
            with(binding.reconnectIndicator) {
                visibility = View.VISIBLE
                setAutoReconnexionLabels(resources.getString(R.string.reconnecting_text_message_room),
                                         resources.getString(R.string.reconnecting_text_information_message_room))
                setVisibilityImageLoading(true)
            }
    }

    fun setViewOnParticipantReconnecting(participantName: String) {
        if (binding.voipDoubleContactContainer.visibility == View.VISIBLE) {
            binding.reconnectView.visibility = View.VISIBLE
            // Only the two-contact layout names the participant, e.g. "Bob" plus a space plus the
            // reconnecting text; the compact indicator shows the text alone. Both branches dim the
            // main photo to 0.3, which resetCallerViews restores to 1.
            val label = participantName + " " + resources.getString(R.string.participant_reconnecting_text)
            binding.reconnectView.setAutoReconnexionLabels(label, null)
            binding.reconnectView.setVisibilityImageLoading(true)
            binding.originalImageContactCall.alpha = 0.3f
        } else {
            binding.reconnectIndicator.visibility = View.VISIBLE
            val label = resources.getString(R.string.participant_reconnecting_text)
            binding.reconnectIndicator.setAutoReconnexionLabels(label, null)
            binding.reconnectIndicator.setVisibilityImageLoading(true)
            binding.originalImageContactCall.alpha = 0.3f
        }
    }

    override fun onEvent(changeListener: VoipActionCallback) {
        // Each click on recordButton calls the action callback with no argument.
        binding.recordButton.setOnClickListener { changeListener() }
    }

    override fun setVoiceVolume(volumeLevel: Int) {
        binding.voiceVolumeDots.run {
            // Level 0 hides the dots with INVISIBLE, keeping their space; any other value,
            // negative ones included, shows them and passes the level on unchanged.
            if (volumeLevel == 0) visibility = View.INVISIBLE else {
                visibility = View.VISIBLE
                setVolumeLevel(volumeLevel)
            }
        }
    }

    override fun setNetworkIndicatorLevel(signalLevel: Int) {
        // The signal level goes to the indicator as is; visibility is handled separately by
        // onNetworkAvailabilityChanged.
        binding.networkIndicator.setQualityLevel(signalLevel)
    }

    override fun setCameraClickListener(changeListener: VoipActionCallback) {
        // Replaces any earlier click listener on cameraButton.
        binding.cameraButton.setOnClickListener { changeListener() }
    }

    override fun setAcceptListener(changeListener: () -> Unit) {
        // Accept and reject use setOnSingleClickListener, while the other buttons in this class
        // use plain click listeners.
        binding.backButton.setOnSingleClickListener { changeListener() }
    }

    override fun onListenerDetached(changeListener: () -> Unit) {
        // transferButton's clicks go through LiveCallClickListener, which receives this view
        // together with the callback.
        binding.transferButton.setOnClickListener(LiveCallClickListener(this, changeListener))
    }

    override fun onUpdate(changeListener: VoipActionCallback) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "startVideoStream"), "AUDIO_LIVE_CALL", "start video stream")
        // Only stores the callback; nothing in this method starts a stream.
        videoStreamCallback = changeListener
    }

    override fun setRejectClickListener(changeListener: VoipActionCallback) {
        binding.moreButton.setOnSingleClickListener { changeListener() }
    }

    fun setViewInOnResume(isDialerKeyboardDisplayed: Boolean) {
        // An open keypad marks videoButton selected and hides the footer, so the two never show
        // together; setViewOnHold and setViewInCalling reverse this. The dots are stopped in both
        // branches.
        if (isDialerKeyboardDisplayed) {
            binding.voipCallDialerDtmf.visibility = View.VISIBLE
            binding.videoButton.isSelected = true
            binding.footerLayout.visibility = View.GONE
        } else {
            binding.voipCallDialerDtmf.visibility = View.GONE
            binding.footerLayout.visibility = View.VISIBLE
        }
        stopThreeDotAnimation()
    }

    /**
     * On hold the keypad closes and the footer shows, with the waiting dots running until
     * setViewInOnResume stops them.
     */
    fun setViewOnHold() {
        binding.voipCallDialerDtmf.visibility = View.GONE
        binding.videoButton.isSelected = false
        binding.footerLayout.visibility = View.VISIBLE
        startThreeDotAnimation()
    }

    override fun onContactSelected(contact: STWSingleContact, defaultValue: String) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "updateSecondSessionContact"), "AUDIO_LIVE_CALL", "callee: ${contact.contactId}, default value: $defaultValue")
        // Fills the second-session slot: tertiaryText and secondImageContactCall, falling back to
        // defaultValue when displayName is null or empty.
        if (contact.displayName != null && contact.displayName!!.isNotEmpty()) {
            binding.tertiaryText.text = contact.displayName
        } else {
            binding.tertiaryText.text = defaultValue
        }
        binding.secondImageContactCall.displayContact(contact)
    }

    override fun onContactRemoved(stwSingleContact: STWSingleContact, defaultValue: String) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "updateFirstSession"), "AUDIO_LIVE_CALL", "callee: ${stwSingleContact.contactId}, default value: $defaultValue")
        // Fills the first-session slot: secondaryText and firstImageContactCall, with the same
        // fallback rule as onContactSelected.
        if (stwSingleContact.displayName != null && stwSingleContact.displayName!!.isNotEmpty()) {
            binding.secondaryText.text = stwSingleContact.displayName
        } else {
            binding.secondaryText.text = defaultValue
        }
        binding.firstImageContactCall.displayContact(stwSingleContact)
    }

    override fun onSearchResults(changeListener: VoipActionCallback) {
        // endCallButton, hidden by setUpSingleCalleeView, forwards its clicks to the callback.
        binding.endCallButton.setOnClickListener { changeListener() }
    }

    override fun onDetailsLoaded(changeListener: VoipValueCallback) {
        // Each key pressed on the dialer keyboard is forwarded as its key string to the value
        // callback, one call per key.
        binding.dialerKeyboard.setDialerKeyListener(object : DialerKeyListener {
            override fun onDialerKeyDown(key: String) {
                changeListener(key)
            }
        })
    }

    override fun onSelectionChanged(viewMembersCallback: VoipActionCallback) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "goToConversation"), "AUDIO_LIVE_CALL", "go to conversation")
        // Only stores the callback in conversationCallback.
        conversationCallback = viewMembersCallback
    }

    override fun onActionPerformed(participantsHolder: VoipActionCallback) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "locateParticipants"), "AUDIO_LIVE_CALL", "localize me")
        // Only stores the callback in locateCallback.
        locateCallback = participantsHolder
    }

    override fun onDetailsUpdated(outputsChangeListener: VoipValueCallback) {
        // A videoButton click passes this view itself as the callback's value.
        binding.videoButton.setOnClickListener {
            outputsChangeListener(this)
        }
    }

    override fun onCallStateChanged(outputsCallback: VoipActionCallback) {
        // Replaces any earlier click listener on holdButton.
        binding.holdButton.setOnClickListener { outputsCallback() }
    }

    override fun updateCallerInRinging(callerName: String) {
    }

    /**
     * Initiator state: the dots are stopped and a static calling text is shown, unlike
     * callTransferorCalling, which keeps the dots running and re-enables the mic.
     */
    override fun callInitiator() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "callInitiator"), "AUDIO_LIVE_CALL", "view transferred into transfer state the user is the transfer initiator")
        binding.videoButton.isEnabled = false
        val text = context.getString(R.string.calling_text)
        setStatusText(text, null)
        stopThreeDotAnimation()
        binding.cameraButton.isEnabled = false
    }

    override fun callTransferorCalling() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "callTransferorCalling"), "AUDIO_LIVE_CALL", "view transferred into transfer state the user is the transferor")
        // Transferor state keeps the dots running, enables the mic and hides the title, while
        // video and camera stay disabled.
        startThreeDotAnimation()
        val text = context.getString(R.string.user_calling_text)
        setStatusText(text, null)
        binding.videoButton.isEnabled = false
        binding.cameraButton.isEnabled = false
        binding.micButton.isEnabled = true
        binding.titleText.visibility = View.GONE
    }

    override fun setDuration(time: String) {
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_call)
        // isBlank covers empty text too. Example: "00:42" shows with the call icon after it, while
        // "" or "  " is written without any icon.
        setStatusText(time, if (time.isEmpty()
            || time.isBlank()
        ) null else drawable)
    }

    fun setStatusText(text: String, drawable: Drawable?) {
        // The drawable goes in the end slot, which follows layout direction, at its intrinsic
        // size; null clears a previous icon.
        binding.callStatusText.text = text
        binding.callStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
    }

    fun stopThreeDotAnimation() {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipLiveCallView", "stopThreeDotAnimation"), "AUDIO_LIVE_CALL", "stop three dot animation")
        // The animation is stopped before the dots are removed from layout, so no animation keeps
        // running on a hidden view.
        binding.typingDots.stopDotsAnimation()
        binding.typingDots.visibility = View.GONE
    }

    fun startThreeDotAnimation() {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipLiveCallView", "startThreeDotAnimation"), "AUDIO_LIVE_CALL", "start three dot animation")
        // The dots are made visible before the animation starts.
        binding.typingDots.visibility = View.VISIBLE
        binding.typingDots.startDotsAnimation()
    }

    fun resetCallerViews() {
        // Hides the reconnect widget chosen by the container test and also returns the main photo
        // to full opacity after setViewOnParticipantReconnecting dimmed it.
        if (binding.voipDoubleContactContainer.visibility == View.VISIBLE) {
            binding.reconnectView.visibility = View.GONE
        } else {
            binding.reconnectIndicator.visibility = View.GONE
        }
        binding.originalImageContactCall.alpha = 1f
    }

    fun hideReconnectView() {
        // Same widget choice as resetCallerViews, but the photo alpha is left as it is.
        if (binding.voipDoubleContactContainer.visibility == View.VISIBLE) {
            binding.reconnectView.visibility = View.GONE
        } else {
            binding.reconnectIndicator.visibility = View.GONE
        }
    }
}
