/*
 * A RelativeLayout-based video call screen: it inflates the call controls into a given container,
 * then reacts to call-state, audio, network, zoom and contact callbacks by changing the
 * enablement, visibility, icons and status line of the bound widgets. attachLayout must run before
 * anything else, because every other member reads the lateinit binding that it sets. The three
 * state methods for calling, in-call and ringing each return a listener object built around this
 * view, and setViewInOnStopped turns an integer reason into a status text and disables the
 * controls. Full-screen mode is shared state: a delayed coroutine slides the panels away, a tap
 * slides them back, and fullScreenCallback hears each switch. The pending coroutine is cancelled
 * when the inflated root leaves the window.
 */
package com.dormeren.smartms.call.features.videocall.view

import app.calltype.AcceptButtonUiState
import app.audio.output.AudioOutputDialogController
import audio.route.AudioOption
import audio.AudioRoute
import app.voip.click.VoipActionClickListener
import app.voip5.VoipActionCallback
import contact.listener.ContactActionListener
import contact.listener.ContactEventListener
import contact.listener.ContactSearchListener
import contact.listener.ContactSelectionListener
import contact.listener.ContactStateListener
import contact.listener.ContactVisibilityListener
import app.contact.view.BaseContact
import app.ui.click.CallingViewListener
import app.ui.click.InCallViewListener
import app.ui.click.RingingViewListener
import calling.ui.AmbientClickContract
import calling.ui.AmbientListeningInCallContract
import calling.ui.AmbientListeningStateContract
import calling.ui.AmbientListeningViewContract
import calling.ui.AmbientRingingContract
import callview.BaseGroupVoIPActivity
import callview.CallAudioView
import callview.CallButtonsView
import calling.ui.CallConnectionView
import calling.ui.CallStatusView
import calling.ui.BaseCallback
import calling.ui.CallingView
import callview.DoodleWidget
import calling.ui.CallStateCallback
import calling.ui.TransferCallView
import camera.CameraAvailability
import clicks.setOnSingleClickListener
import app.databinding.CallControlsBinding
import dialogs.requestOverlayPermission
import dialogs.showAlertDialogDeniedWithEnable
import app.config3.displayContact
import app.config3.loadImage
import zoom.CameraZoomView
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.network.voip.STWSurfaceView
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements the many call, contact, audio and camera contracts as one view, so the same instance
 * is handed back from attachLayout as the BaseCallback and wrapped by the per-state listener
 * objects.
 */
open class VoIPVideoCallView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attributeSet, defStyle), CallingView, AmbientListeningViewContract,
    AmbientListeningStateContract, AmbientListeningInCallContract, TransferCallView, CallStatusView,
    ContactVisibilityListener, ContactEventListener, ContactSearchListener, CallAudioView,
    ContactSelectionListener, ContactActionListener, BaseGroupVoIPActivity, CallButtonsView,
    AmbientRingingContract, AmbientClickContract, ContactStateListener, CameraZoomView,
    DoodleWidget, BaseContact {

    /**
     * Set only by attachLayout; reading it from any other member before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: CallControlsBinding
    /**
     * True from the moment animateSwitchToFullscreenMode starts its animations until
     * animateSwitchFromFullscreenMode resets it; the reverse animation returns early while it is
     * false.
     */
    var fullScreen: Boolean = false
    /**
     * Receives the new fullScreen value after every switch in either direction; when it is null
     * the switch happens silently.
     */
    var fullScreenCallback: ((Boolean) -> Unit)? = null
    /**
     * Holds only the most recently scheduled delayed switch, so the detach listener can cancel
     * just that one.
     */
    private var fullScreenJob: Job? = null
    /**
     * onRefresh dismisses whatever controller is held here; while it is null, onRefresh does
     * nothing.
     */
    var callStateListener: AudioOutputDialogController? = null

    companion object {

        /**
         * The result is the local variable that the initCameraAvatar lambda assigns, read at the
         * moment this method returns. It is non-null only when the activity is an
         * AppCompatActivity, overlay drawing is already allowed and avatarUri is non-null; a
         * non-AppCompatActivity always gets null.
         */
        @JvmStatic
        fun requestFloatingCameraPreview(activity: Activity, avatarUri: String?): FloatingCameraPreview? {
            var floatingCameraPreview: FloatingCameraPreview? = null
            // Captures the local variable by reference, so a call made after the method has
            // returned writes only to that captured variable.
            val initCameraAvatar: (Boolean) -> Unit =
                { isGranted ->
                    if (isGranted) {
                        // A null avatar URI yields no preview even when permission is granted.
                        if (avatarUri != null) {
                            floatingCameraPreview = FloatingCameraPreview(avatarUri, true, false)
                        }
                    }
                }

            if (activity is AppCompatActivity) {
                // Settings.canDrawOverlays reports whether this app may draw over other apps;
                // without it, the user is first shown an explanatory dialog.
                if (!Settings.canDrawOverlays(activity)) {
                    // The positive action asks for the overlay permission and passes
                    // initCameraAvatar as the result callback, so a preview is built only after a
                    // grant.
                    activity.showAlertDialogDeniedWithEnable(
                        R.string.authorization_draw_over_application_title,
                        R.string.authorization_draw_over_application,
                        R.string.notification_dialog_positive,
                        0, true,
                        { requestOverlayPermission(activity, "VoIPVideoCallView", initCameraAvatar) },
                        null
                    )
                } else {
                    // Permission already held, so the preview is created synchronously and is
                    // returned by this call.
                    initCameraAvatar(true)
                }
            }
            return floatingCameraPreview
        }
    }

    /**
     * Inflates the controls with attachToParent set to true, so they are added straight into
     * viewGroup rather than into this layout. It then sets the initial visibility of the hold
     * button and zoom slider and returns this view.
     */
    override fun attachLayout(viewGroup: ViewGroup): BaseCallback {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "initView"), "VIDEO_CALL", "inflate the layout"
        )
        binding = CallControlsBinding.inflate(LayoutInflater.from(context), viewGroup, true)
        // Cancelling here keeps a pending full-screen animation from running against views that
        // have left the window; the job reference is cleared as well.
        binding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit
            override fun onViewDetachedFromWindow(v: View) { fullScreenJob?.cancel(); fullScreenJob = null }
        })

        // Starting state: the hold button is shown and the zoom slider is hidden until some later
        // code reveals it.
        binding.holdButton.visibility = View.VISIBLE
        binding.seekBar.visibility = View.GONE

        return this
    }

    /**
     * Slides the video container and secondaryLayout up by the container's height and bottomLayout
     * down by its own height plus 150 pixels. For example, a 600 px container and a 200 px bottom
     * bar give translations of -600 and 350. Heights are read when the call is made, so an
     * unmeasured view of height 0 barely moves.
     */
    fun animateSwitchToFullscreenMode() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("VoIPVideoCallView", "animateSwitchToFullscreenMode"),
            "VIDEO_CALL",
            "is full screen :" + fullScreen
        )

        // videoContainer is nullable in the binding, so this throws if the inflated layout variant
        // lacks it.
        val videoContainer = binding.videoContainer!!
        videoContainer.animate().translationY(-videoContainer.height.toFloat())
        binding.secondaryLayout.animate().translationY(-videoContainer.height.toFloat())
        val bottomLayout = binding.bottomLayout
        bottomLayout.animate().translationY(bottomLayout.height.toFloat() + 150)

        // The flag and the callback change right away, before the animations have finished.
        fullScreen = true
        fullScreenCallback?.invoke(fullScreen)
    }

    /**
     * A tap on the video (CallbackClickListener kind 5): in full screen the controls slide back in
     * and the full-screen callback hears false.
     */
    fun animateSwitchFromFullscreenMode() {
        if (!fullScreen) return
        binding.videoContainer!!.animate().translationY(0f)
        binding.secondaryLayout.animate().translationY(0f)
        binding.bottomLayout.animate().translationY(0f)
        fullScreen = false
        fullScreenCallback?.invoke(fullScreen)
    }

    /**
     * Moves the screen into the outgoing-call state: the video button is enabled, the wide camera
     * preview is shown, and the dots animate beside the calling text. The returned
     * CallingViewListener wraps this view.
     */
    override fun setViewInCalling(isUserDispatcher: Boolean): CallConnectionView {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "setViewInCalling"),
            "VIDEO_CALL",
            "view transferred to calling"
        )
        binding.videoButton.isEnabled = true
        binding.wideCameraPreviewSurfaceView.visibility = View.VISIBLE

        startThreeDotAnimation()
        setStatusText(context.getString(R.string.calling), null)

        return CallingViewListener(this)
    }

    /**
     * Moves the screen into the connected state: the header is swapped for the duration text, the
     * dots stop, and the switch-camera area is re-evaluated.
     */
    override fun setViewInInCall(isUserDispatcher: Boolean): CallStateCallback {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "setViewInInCall"),
            "VIDEO_CALL",
            "view transferred to inCall"
        )
        binding.videoButton.isEnabled = true
        binding.minimizeButton.isEnabled = true
        binding.speakerButton.isEnabled = true
        binding.header.visibility = GONE
        binding.durationText.visibility = View.VISIBLE
        binding.wideCameraPreviewSurfaceView.visibility = View.VISIBLE

        stopThreeDotAnimation()
        // Leaves empty text with the warning icon at its end until onTimeChange writes the first
        // non-blank time.
        setStatusText("", ContextCompat.getDrawable(context, R.drawable.ic_warning))
        updateSwitchCameraVisibility()

        return InCallViewListener(this)
    }

    /**
     * Marks the ringing state, which here shows transfer text. A non-empty target name gives the
     * named transferring string; a null or empty name, e.g. "", falls back to the
     * international-number string.
     */
    override fun setViewInRinging(transferTargetName: String?, callerName: String): CallConnectionView {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "setViewInRinging"),
            "VIDEO_CALL",
            "view transferred to ringing"
        )

        binding.addCallButton.isEnabled = false
        binding.durationText.visibility = GONE
        binding.header.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the secondary area's space in the layout, so the rest
        // of the screen does not shift.
        binding.secondaryLayout.visibility = View.INVISIBLE

        startThreeDotAnimation()
        if (!transferTargetName.isNullOrEmpty()) {
            setStatusText(context.getString(R.string.transferring_to, transferTargetName), null)
        } else {
            setStatusText(context.getString(R.string.transferring_to_international_number), null)
        }

        return RingingViewListener(this)
    }

    /**
     * The text is set first and the dots then stop, so the transferring text stays without the
     * animation.
     */
    override fun callInitiator() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "callInitiator"),
            "VIDEO_CALL",
            "view transferred into transfer state the user is the transfer initiator"
        )

        setStatusText(context.getString(R.string.transferring_call), null)

        stopThreeDotAnimation()
    }

    /**
     * The transferor sees the same animated calling text as an outgoing call.
     */
    override fun callTransferorCalling() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "callTransferorCalling"),
            "VIDEO_CALL",
            "view transferred into transfer state the user is the transferor"
        )

        startThreeDotAnimation()
        setStatusText(context.getString(R.string.calling), null)

    }

    /**
     * Maps an end reason code to a status text, then disables the controls whatever the reason.
     * Codes -1, 5 and 6 only log and leave the current text as it is. Code 8 joins two strings
     * with a space, and any unlisted code clears the text.
     */
    override fun setViewInOnStopped(reason: Int) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "setViewInOnStopped"),
            "VIDEO_CALL",
            "view transferred to stopped"
        )

        when (reason) {
            -1 -> STWLoggerHelper.LOGGER.i(
                Pair.create("VoIPVideoCallView", "setViewInOnStopped"),
                "VIDEO_CALL",
                "reason: DEFAULT_END_CALL_STATUS"
            )
            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPVideoCallView", "setViewInOnStopped"),
                    "VIDEO_CALL",
                    "reason: UNKNOWN_SUBSCRIBER"
                )
                setStatusText(context.getString(R.string.end_call_UNKNOWN_SUBSCRIBER), null)
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPVideoCallView", "setViewInOnStopped"),
                    "VIDEO_CALL",
                    "reason: UNANSWERING"
                )
                setStatusText(context.getString(R.string.end_call_UNANSWERING), null)
            }
            3 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPVideoCallView", "setViewInOnStopped"),
                    "VIDEO_CALL",
                    "reason: DECLINED"
                )
                setStatusText(context.getString(R.string.end_call_DECLINED), null)
            }
            4 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPVideoCallView", "setViewInOnStopped"),
                    "VIDEO_CALL",
                    "reason: BUSY"
                )
                setStatusText(context.getString(R.string.end_call_BUSY), null)
            }
            5 -> STWLoggerHelper.LOGGER.i(
                Pair.create("VoIPVideoCallView", "setViewInOnStopped"),
                "VIDEO_CALL",
                "reason: INTERNAL_ERROR"
            )
            6 -> STWLoggerHelper.LOGGER.i(
                Pair.create("VoIPVideoCallView", "setViewInOnStopped"),
                "VIDEO_CALL",
                "reason: FEATURE_NOT_ALLOWED"
            )
            7 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPVideoCallView", "setViewInOnStopped"),
                    "VIDEO_CALL",
                    "reason: CUG_DENIED"
                )
                setStatusText(context.getString(R.string.end_call_CUG_DENIED), null)
            }
            8 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPVideoCallView", "setViewInOnStopped"),
                    "VIDEO_CALL",
                    "reason: NO_NETWORK"
                )
                // Reason 8 shows the unknown-subscriber string followed by the no-network string,
                // separated by a single space.
                setStatusText(
                    (context.getString(R.string.end_call_UNKNOWN_SUBSCRIBER) + " " +
                            context.getString(R.string.end_call_NO_NETWORK)), null
                )
            }
            9 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPVideoCallView", "setViewInOnStopped"),
                    "VIDEO_CALL",
                    "reason: END_CALL_STATUS_SUCCESS"
                )
                setStatusText(context.getString(R.string.endCall), null)
            }
            else -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPVideoCallView", "setViewInOnStopped"),
                    "VIDEO_CALL",
                    "reason: other"
                )
                setStatusText("", null)
            }
        }

        // Runs for every reason, so the dots never keep animating after the call has stopped.
        stopThreeDotAnimation()

        binding.holdButton.isEnabled = false
        binding.muteButton.isEnabled = false
        binding.speakerButton.isEnabled = false
        binding.videoButton.isEnabled = false
        binding.minimizeButton.isEnabled = false
        binding.reconnectView.visibility = GONE
        // Replaces any earlier click listener on the blurred background with a no-op; setting a
        // listener also makes the view clickable, so taps there are consumed and do nothing.
        binding.videoBlurredImageBackground.setOnClickListener { }
    }

    /**
     * The mute flag is shown through the selected state of endCallButton.
     */
    override fun onBroadcastChanged(isMute: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onMuteChange"),
            "VIDEO_CALL",
            "isMute: $isMute"
        )

        binding.endCallButton.isSelected = isMute
    }

    /**
     * Whether muting is possible decides whether endCallButton is enabled.
     */
    override fun onAvailabilityChanged(canMute: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("VoIPVideoCallView", "onMuteEnableChange"),
            "VIDEO_CALL", "canMute: $canMute"
        )

        binding.endCallButton.isEnabled = canMute
    }

    /**
     * The transfer flag drives the enabled state of muteButton, the same button that
     * setAcceptListener binds.
     */
    override fun onTransferAvailable(canTransfer: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("VoIPVideoCallView", "onTransferAvailable"),
            "VIDEO_CALL",
            "canTransfer: $canTransfer"
        )

        binding.muteButton.isEnabled = canTransfer
    }

    /**
     * The image and the selected state both follow the flag, so a selector background and the icon
     * always agree.
     */
    override fun onNoiseReductionChange(isNoiseAudioReductionEnabled: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onNoiseReductionChange"),
            "VIDEO_CALL",
            "isNoiseAudioReductionEnabled: $isNoiseAudioReductionEnabled"
        )

        val drawable = if (isNoiseAudioReductionEnabled)
            R.drawable.call_microphone_noise_suppression_enabled
        else
            R.drawable.call_microphone_noise_suppression_disabled
        binding.flipMediaButton.setImageResource(drawable)
        binding.flipMediaButton.isSelected = isNoiseAudioReductionEnabled
    }

    /**
     * GONE removes the video button from the layout when going to the conversation is not allowed.
     */
    override fun onGoToConversationChange(goToConversationEnable: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onGoToConversationChange"),
            "VIDEO_CALL",
            "isEnabled: $goToConversationEnable"
        )

        binding.videoButton.visibility =
            if (goToConversationEnable) VISIBLE else GONE
    }

    /**
     * Only dispatchers see the minimize button; for others it is GONE.
     */
    override fun onDispatcherManagerStatusChanges(isDispatcher: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onDispatcherManagerStatusChanges"),
            "VIDEO_CALL",
            "isDispatcher: $isDispatcher"
        )

        binding.minimizeButton.visibility =
            if (isDispatcher) VISIBLE else GONE
    }

    /**
     * The conference and walkie-talkie screens bind this action to their go-to-dispatcher icon; the
     * video call controls have no such button, so nothing is bound here.
     */
    override fun onActionPerformed(callback: VoipActionCallback) {
    }

    /**
     * addCallButton acts as the audio output button in this view, since onStateUpdated binds the
     * output action to it and onFilterChanged sets its route icon.
     */
    override fun onLoadingChanged(canChange: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "VoIPVideoCallView",
                "onAudioOutputEnableChanges"
            ), "VIDEO_CALL", "canChangeAudioOutput: $canChange"
        )

        binding.addCallButton.isEnabled = canChange
    }

    /**
     * Picks the audio output icon from the route. Only HEADSET marks the button as selected.
     * UNKNOWN reuses the headphone icon but leaves the button unselected, and EARPIECE and
     * BLUETOOTH each get their own icon.
     */
    override fun onFilterChanged(type: AudioOption, isSpeakerActive: Boolean) {
        when (type.route) {
            AudioRoute.HEADSET -> {
                binding.addCallButton.setImageResource(
                    R.drawable.ic_vd_headphone_connected
                )
                binding.addCallButton.isSelected = true
            }
            AudioRoute.EARPIECE -> {
                binding.addCallButton.setImageResource(
                    R.drawable.ic_audiooutput_phone
                )
                binding.addCallButton.isSelected = false
            }
            AudioRoute.UNKNOWN -> {
                binding.addCallButton.setImageResource(
                    R.drawable.ic_vd_headphone_connected
                )
                binding.addCallButton.isSelected = false
            }
            AudioRoute.BLUETOOTH -> {
                binding.addCallButton.setImageResource(
                    R.drawable.ic_audiooutput_bluetooth
                )
                binding.addCallButton.isSelected = false
            }
            // The speaker has its own button; this one is left as it is.
            else -> Unit
        }
    }

    /**
     * Each binder below replaces the button's previous listener, so only the latest callback
     * passed in fires.
     */
    override fun onSearchResults(callback: VoipActionCallback) {
        binding.minimizeButton.setOnClickListener { callback.invoke() }
    }

    override fun onCallStateChanged(callback: VoipActionCallback) {
        binding.endCallButton.setOnClickListener { callback.invoke() }
    }

    override fun onSelectionChanged(callback: VoipActionCallback) {
        binding.videoButton.setOnClickListener { callback.invoke() }
    }

    override fun setOnSpeakerClickListener(callback: VoipActionCallback) {
        binding.speakerButton.setOnClickListener { callback.invoke() }
    }

    override fun onEvent(callback: VoipActionCallback) {
        binding.flipMediaButton.setOnClickListener { callback.invoke() }
    }

    /**
     * Uses the setOnSingleClickListener extension rather than a plain click listener, so any extra
     * click handling comes from that helper.
     */
    override fun setRejectClickListener(callback: VoipActionCallback) {
        binding.holdButton.setOnSingleClickListener { callback.invoke() }
    }

    /**
     * The accept action is bound to muteButton, whose look onAcceptButtonChanges switches between
     * accept and unhold.
     */
    override fun setAcceptListener(onAccept: () -> Unit) {
        binding.muteButton.setOnSingleClickListener { onAccept() }
    }

    override fun onStateUpdated(
        onAudioOutputClick: () -> Unit,
        onAudioOptionSelected: (AudioOption) -> Unit
    ) {
        // Kind 1 is this view's audio output action: a new dialog controller is created on every
        // click and stored in callStateListener, so that onRefresh can close the most recent one.
        binding.addCallButton.setOnClickListener(VoipActionClickListener(onAudioOutputClick, this, 1, onAudioOptionSelected))
    }

    /**
     * Closes the most recently stored output dialog, if any; calling it again with the same stored
     * controller repeats the dismiss.
     */
    override fun onRefresh() {
        callStateListener?.dismiss()
    }

    /**
     * Applies window insets by orientation. Landscape pads controlsLayout, which may be absent so
     * the safe call skips it, and portrait pads bottomLayout. Only secondaryLayout takes the top
     * inset. For example, insets (0, 48, 0, 24) in portrait give bottomLayout (0, 0, 0, 24) and
     * secondaryLayout (0, 48, 0, 0).
     */
    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // horizontal
            binding.controlsLayout?.setPadding(left, 0, right, bottom)
        } else {
            // vertical
            binding.bottomLayout.setPadding(left, 0, right, bottom)
        }

        binding.secondaryLayout.setPadding(left, top, right, 0)

        binding.seekBar.setPadding(left, 0, right, bottom)
    }

    /**
     * Shows the call time with the warning icon at its end. A blank or empty time, e.g. "" or "
     * ", shows the text with no icon; "01:23" shows the icon.
     */
    override fun onTimeChange(time: String) {
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_warning)
        setStatusText(time, if (time.isEmpty() || time.isBlank()) null else drawable)
    }

    /**
     * A null contact passes a null photo URI to loadImage and null to displayContact, so both
     * helpers decide how to show an unknown callee.
     */
    override fun setUpSingleCalleeView(stwSingleContact: STWSingleContact?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "setRecipientForIncomingCall"),
            "VIDEO_CALL",
            "contact: $stwSingleContact"
        )

        binding.videoBlurredImageBackground.loadImage(context, stwSingleContact?.photoUri)
        binding.incomingImageContactCall.displayContact(stwSingleContact)
    }

    /**
     * A null or empty display name falls back to defaultValue; for example, a contact whose name
     * is "" shows defaultValue.
     */
    override fun setUpSingleCalleeNameView(contact: STWSingleContact?, defaultValue: String, isCallIn: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "setUpSingleCalleeNameView"),
            "VIDEO_CALL",
            "callee: $contact, default value: $defaultValue"
        )

        if (contact?.displayName != null && contact.displayName!!.isNotEmpty()) {
            binding.nameText.text = contact.displayName
        } else {
            binding.nameText.text = defaultValue
        }
    }

    /**
     * Writes the name into durationText, not nameText, using the same rule of a non-empty display
     * name or else defaultValue, also when the contact itself is null.
     */
    fun setUpContactName(stwSingleContact: STWSingleContact?, defaultValue: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "setUpContactName"),
            "VIDEO_CALL",
            "contact: $stwSingleContact, defaultValue: $defaultValue"
        )

        stwSingleContact?.let {
            if (it.displayName != null && it.displayName!!.isNotEmpty()) {
                binding.durationText.text = stwSingleContact.displayName
            } else {
                binding.durationText.text = defaultValue
            }
        } ?: run {
            binding.durationText.text = defaultValue
        }
    }

    /**
     * Unlike the contact overload, the fallback here is the participant's identifier rather than a
     * supplied default.
     */
    open fun setUpSingleCalleeNameView(
        voipParticipant: VoipParticipant,
        isCallIn: Boolean
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "setUpSingleCalleeNameView"),
            "VIDEO_CALL",
            "callee: $voipParticipant"
        )

        if (voipParticipant.displayName != null && voipParticipant.displayName!!.isNotEmpty()) {
            binding.nameText.text = voipParticipant.displayName
        } else {
            binding.nameText.text = voipParticipant.identifier
        }
    }

    /**
     * Shows the participant in durationText: its display name when it is non-null and non-empty,
     * otherwise its identifier.
     */
    fun setUpContactName(voipParticipant: VoipParticipant) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "setUpContactName"),
            "VIDEO_CALL",
            "contact: $voipParticipant"
        )

        voipParticipant.displayName?.let {
            if (it.isNotEmpty()) {
                binding.durationText.text = it
            } else {
                binding.durationText.text = voipParticipant.identifier
            }
        } ?: run {
            binding.durationText.text = voipParticipant.identifier
        }
    }

    /**
     * Left empty, so the caller name in ringing never changes the view here.
     */
    override fun updateCallerInRinging(callerName: String) {}

    /**
     * Another ongoing call only dims muteButton to half opacity; it stays enabled and clickable.
     */
    override fun onExistOtherOngoingCallChanges(isExistOtherOngoingCall: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onExistOtherOngoingCallChanges"),
            "VIDEO_CALL",
            "isExistOtherOngoingCall: $isExistOtherOngoingCall"
        )

        binding.muteButton.alpha = if (isExistOtherOngoingCall) 0.5f else 1f
    }

    /**
     * Styles muteButton as the accept control. ACCEPT gives the accept icon and shape, NONE hides
     * it, and every other state gets the unhold icon and shape.
     */
    override fun onAcceptButtonChanges(acceptButtonUiStates: AcceptButtonUiState) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onAcceptButtonChanges"),
            "VIDEO_CALL",
            "acceptButtonUiStates: $acceptButtonUiStates"
        )

        when (acceptButtonUiStates) {
            AcceptButtonUiState.ACCEPT -> {
                binding.muteButton.apply {
                    visibility = VISIBLE
                    setImageResource(R.drawable.ic_accept_selector)
                    background = ContextCompat.getDrawable(
                        context,
                        R.drawable.shape_accept
                    )
                }
            }
            AcceptButtonUiState.NONE -> {
                binding.muteButton.visibility = GONE
            }
            else -> {
                binding.muteButton.apply {
                    visibility = VISIBLE
                    setImageResource(R.drawable.ic_unhold_selector)
                    background = ContextCompat.getDrawable(
                        context,
                        R.drawable.shape_unhold
                    )
                }
            }
        }
    }

    /**
     * Same effect as hideAutoReconnectOverlay; either can be used to hide the reconnect view.
     */
    fun hideAutoReconnectView() {
        binding.reconnectView.visibility = GONE
    }

    /**
     * INVISIBLE keeps the quality indicator's space, so hiding it does not shift neighbouring
     * views.
     */
    override fun onNetworkAvailabilityChanges(isConnecting: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("VoIPVideoCallView", "onNetworkAvailabilityChanges"),
            "VIDEO_CALL",
            "isConnecting: $isConnecting"
        )

        binding.networkQualityView.visibility =
            if (isConnecting) View.VISIBLE else View.INVISIBLE
    }

    override fun onNetworkQualityLevel(networkQuality: Int) {
        binding.networkQualityView.setQualityLevel(networkQuality)
    }

    override fun handleRejectState() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "handleRejectState"),
            "VIDEO_CALL",
            "reject button of live call is enabled = true"
        )
        binding.holdButton.isEnabled = true
    }

    override fun onAcceptHandled() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "handleAcceptButton"),
            "VIDEO_CALL",
            "accept button of video call is enabled = true"
        )
        binding.muteButton.isEnabled = true
    }

    /**
     * Converts the zoom factor to slider progress as factor × 100 − 100, so a factor of 1 gives 0
     * and a factor of 3 gives 200.
     */
    override fun setUpSlider(zoomFactor: Int) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "setUpSlider"),
            "VIDEO_CALL",
            " zoomFactor: $zoomFactor"
        )

        binding.seekBar.progress = zoomFactor * 100 - 100
    }

    /**
     * Read through the binding, so it is usable only after attachLayout.
     */
    val widePreview: STWSurfaceView
        get() = binding.wideCameraPreviewSurfaceView

    /**
     * Each call builds a new scope and overwrites fullScreenJob, so the detach listener can cancel
     * only the job created last.
     */
    fun scheduleSwitchToFullScreenAnimation() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "VoIPVideoCallView",
                "scheduleSwitchToFullScreenAnimation"
            ), "VIDEO_CALL", " delay the switch to full screen animation"
        )

        // Waits 3000 ms on the main dispatcher before sliding the controls away. The coroutine is
        // cancelled if the controls are detached from the window before the animation fires.
        fullScreenJob = CoroutineScope(Dispatchers.Main.immediate).launch {
            // Runs animateSwitchToFullscreenMode without checking fullScreen, so firing while
            // already in full screen repeats the translations and the callback.
            delay(3000)
            animateSwitchToFullscreenMode()
        }
    }

    /**
     * Puts the drawable at the end side of the status text, to the right in left-to-right layouts;
     * null removes any earlier icon.
     */
    fun setStatusText(text: String, statusDrawable: Drawable?) {
        binding.waitingForAudioText.text = text
        binding.waitingForAudioText.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            statusDrawable, // endOfTheText Drawable
            null
        )
    }

    /**
     * The dots are made visible before they start, so the animation is never running on a hidden
     * view.
     */
    fun startThreeDotAnimation() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("VoIPVideoCallView", "startThreeDotAnimation"),
            "VIDEO_CALL",
            "start the animation"
        )

        binding.typingDots.visibility = VISIBLE
        binding.typingDots.startDotsAnimation()
    }

    /**
     * Stops the dots before hiding them; the state methods call this wherever the status text
     * should stand still.
     */
    fun stopThreeDotAnimation() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("VoIPVideoCallView", "stopThreeDotAnimation"),
            "VIDEO_CALL",
            "stop the animation"
        )

        binding.typingDots.stopDotsAnimation()
        binding.typingDots.visibility = GONE
    }

    fun updateSwitchCameraVisibility() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "updateSwitchCameraVisibility"),
            "VIDEO_CALL",
            "update switch camera button visibility "
        )

        // The switch button is only shown when both a front and a back camera exist
        val switchCameraVisibility =
            if (CameraAvailability.hasCamera(context, CameraSelector.DEFAULT_FRONT_CAMERA) &&
                CameraAvailability.hasCamera(context, CameraSelector.DEFAULT_BACK_CAMERA)
            ) View.VISIBLE else View.GONE
        // This sets the visibility of the whole secondaryLayout, overriding the INVISIBLE set
        // during ringing whenever both cameras exist.
        binding.secondaryLayout.visibility = switchCameraVisibility
    }

    fun hideAutoReconnectOverlay() {
        binding.reconnectView.visibility = GONE
    }

    /**
     * Shows the reconnect overlay with both a general and an audio loading label, plus the loading
     * image.
     */
    fun showAutoReconnectWithLabels() {
        val reconnectView = binding.reconnectView
        reconnectView.visibility = VISIBLE
        reconnectView.setAutoReconnexionLabels(
            reconnectView.resources.getString(R.string.auto_reconnect_loading),
            reconnectView.resources.getString(R.string.audio_auto_reconnect_loading)
        )
        reconnectView.setVisibilityImageLoading(true)
    }

    /**
     * Unlike showAutoReconnectWithLabels, this passes null as the second label and uses the
     * reconnecting message as the only text.
     */
    fun showAutoReconnectingState() {
        binding.reconnectView.visibility = VISIBLE
        val message = resources.getString(R.string.auto_reconnecting_be)
        binding.reconnectView.setAutoReconnexionLabels(message, null)
        binding.reconnectView.setVisibilityImageLoading(true)
    }
}
