/*
 * A RelativeLayout that fills the ambient-listening view, state and in-call contracts for a video
 * stream call by inflating a single-call layout into a parent it is given, then driving that
 * layout's accept and reject buttons, callee name, contact image and audio-source label.
 * attachLayout must run before any other method that touches binding, because binding is only
 * assigned there. The ringing methods only log or do nothing and return null. Going in-call
 * animates the buttons and hides accept, and stopping disables both buttons until the handle
 * methods turn them back on.
 */
package com.dormeren.smartms.call.features.videostreaming.view

import com.dormeren.smartms.R

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import calling.ui.AmbientListeningInCallContract
import calling.ui.AmbientListeningStateContract
import calling.ui.AmbientListeningViewContract
import calling.ui.BaseCallback
import calling.ui.CallConnectionView
import calling.ui.CallStateCallback
import com.dormeren.smartms.databinding.SingleAudioCallLayoutBinding
import app.config3.displayContact
import app.dispatch6.CallAnimationListener
import app.util.WidthAnimation
import clicks.setOnSingleClickListener
import app.voip5.VoipActionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

class VoIPVideoStreamCallView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = DEFAULT_FLAGS
) : RelativeLayout(context, attributeSet, defStyle),
    AmbientListeningViewContract,
    AmbientListeningStateContract, AmbientListeningInCallContract {

    /**
     * Pads the inflated layout's root, not this RelativeLayout, so it only has an effect after
     * attachLayout.
     */
    override fun applyEdgePadding(start: Int, top: Int, end: Int, bottom: Int) {
        binding.root.setPadding(start, top, end, bottom)
    }

    /**
     * Assigned only in attachLayout; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: SingleAudioCallLayoutBinding

    companion object {
        /**
         * Used as defStyle when callers give none, so no default style attribute is looked up.
         */
        const val DEFAULT_FLAGS = 0
    }

    /**
     * Logs the change and returns null, so callers get no CallConnectionView for this call type.
     */
    override fun setViewInRinging(
        number: String?,
        callerName: String
    ): CallConnectionView? {
        LOGGER.i(
                Pair.create("VoIPVideoStreamCallView", "setViewInRinging"),
                "VIDEO_STREAM_CALL",
                "view transferred to ringing",
        )
        //not used for the video stream call
        return null
    }

    override fun updateCallerInRinging(callerName: String) {
        //not used for the video stream call
    }

    /**
     * Sets a new listener on each call; with a null callback the button stays clickable but does
     * nothing.
     */
    override fun setRejectClickListener(rejectCall: VoipActionCallback?) {
        binding.rejectButton.setOnSingleClickListener {
            rejectCall?.invoke()
        }
    }

    override fun setAcceptListener(acceptCall: (() -> Unit)?) {
        binding.acceptButton.setOnSingleClickListener {
            acceptCall?.invoke()
        }
    }

    /**
     * Inflating with attachToRoot false returns the layout's own root, which is then added by hand
     * and bound. Binding the parent instead would fail. Both buttons are made visible again,
     * whatever an earlier call left, and this is returned as the BaseCallback.
     */
    override fun attachLayout(viewGroup: ViewGroup): BaseCallback {
        val view = LayoutInflater.from(context).inflate(R.layout.single_audio_call_layout, viewGroup, false)
        viewGroup.addView(view)
        binding = SingleAudioCallLayoutBinding.bind(view)
        binding.rejectButton.visibility = View.VISIBLE
        binding.acceptButton.visibility = View.VISIBLE
        return this
    }

    /**
     * Counterpart to setViewInOnStopped, which disables this button.
     */
    override fun handleRejectState() {
        LOGGER.i(Pair.create("VoIPVideoStreamCallView", "handleRejectState"), "VIDEO_STREAM_CALL", "reject button is enabled = true")
        binding.rejectButton.isEnabled = true
    }

    override fun onAcceptHandled() {
        LOGGER.i(Pair.create("VoIPVideoStreamCallView", "handleAcceptState"), "VIDEO_STREAM_CALL", "accept button is enabled = true")
        binding.acceptButton.isEnabled = true
    }

    /**
     * Widths are read before accept is set to GONE, while both buttons still have their measured
     * sizes. For example, accept 120 px and reject 120 px give an animation from 120 to 240 over
     * 500 ms. Accept is hidden at once rather than when the animation ends.
     */
    override fun setViewInInCall(state: Boolean): CallStateCallback? {
        LOGGER.i(
            Pair.create("VoIPVideoStreamCallView", "setViewInInCall"),
            "VIDEO_STREAM_CALL",
            "view transferred to inCall",
        )
        val currentWidth = binding.rejectButton.width
        val newWidth = binding.acceptButton.width + binding.rejectButton.width
        val anim = WidthAnimation(binding.acceptButton, currentWidth, newWidth)
        anim.duration = 500
        anim.setAnimationListener(CallAnimationListener(this))
        binding.rejectButton.startAnimation(anim)
        binding.acceptButton.visibility = View.GONE
        return null
    }

    /**
     * Uses the contact's display name only when it is non-null and non-empty. Otherwise, including
     * a null contact or an empty name, defaultValue is shown.
     */
    override fun setUpSingleCalleeNameView(contact: STWSingleContact?, defaultValue: String, isCallIn: Boolean) {
        LOGGER.i(
                Pair.create("VoIPVideoStreamCallView", "setUpSingleCalleeNameView"),
                "VIDEO_STREAM_CALL",
                "callee: $contact, defaultValue: $defaultValue",
        )
        when {
            contact?.displayName != null && contact.displayName!!.isNotEmpty() -> binding.calleeNameText.text = contact.displayName
            else -> binding.calleeNameText.text = defaultValue
        }
    }

    /**
     * Overload outside the contracts that falls back to the participant's identifier when
     * displayName is null or empty.
     */
    fun setUpSingleCalleeNameView(voipParticipant: VoipParticipant, isCallIn: Boolean) {
        LOGGER.i(Pair.create("VoIPVideoStreamCallView", "setUpSingleCalleeNameView"), "VIDEO_STREAM_CALL", "callee: $voipParticipant")
        val displayName = voipParticipant.displayName
        when {
            displayName != null && displayName.isNotEmpty() -> binding.calleeNameText.text = displayName
            else -> binding.calleeNameText.text = voipParticipant.identifier
        }
    }

    /** This view shows no audio output choice, so there is no dialog to dismiss. */
    override fun onRefresh() {
    }

    /**
     * Passes the contact on unchanged, null included, to the displayContact extension.
     */
    override fun setUpSingleCalleeView(contact: STWSingleContact?) {
        LOGGER.i(Pair.create("VoIPVideoStreamCallView", "setUpSingleRecipientView"), "VIDEO_STREAM_CALL", "contact: $contact")
        binding.originalImageContactCall.displayContact(contact)
    }

    /**
     * Disables both buttons; only handleRejectState and onAcceptHandled enable them again.
     */
    override fun setViewInOnStopped(reason: Int) {
        LOGGER.i(Pair.create("VoIPVideoStreamCallView", "setViewInOnStopped"), "VIDEO_STREAM_CALL", "view transferred to stopped reason $reason")
        binding.acceptButton.isEnabled = false
        binding.rejectButton.isEnabled = false
    }

    /**
     * The label is chosen from audioSource. Value 1 and values 2, 4, 5 and 6 label it the same
     * way, value 3 has its own branch, and any other value leaves the current label as it is.
     */
    fun setWithAudioCaptureSource(context: Context, audioSource: Int, forwardedName: String?) {
        LOGGER.i(
            Pair.create("VoIPVideoStreamCallView", "setWithAudioCaptureSource"),
            "VIDEO_STREAM_CALL",
            "$audioSource"
        )
        when (audioSource) {
            1 -> {
                // isNullOrEmpty smart-casts forwardedName to non-null in the else branch, which
                // lets startsWith be called directly.
                if (forwardedName.isNullOrEmpty()) {
                    binding.audioSourceText.setText(R.string.voip_audio_source_microphone)
                } else {
                    // The check is case-sensitive, and the full name, prefix included, is
                    // formatted into the string. For example, "camera:0" gives the front-camera
                    // text and "Camera:0" gives the external-camera text.
                    if (forwardedName.startsWith("camera:")) {
                        binding.audioSourceText.text = context.getString(R.string.voip_audio_source_front_camera, forwardedName)
                    } else {
                        binding.audioSourceText.text = context.getString(R.string.voip_audio_source_external_camera, forwardedName)
                    }
                }
            }

            3 -> {
                LOGGER.i(
                    Pair.create("VoIPVideoStreamCallView", "setWithAudioCaptureSource"),
                    "VIDEO_STREAM_CALL",
                    "Audio source: SCREEN_SHARING"
                )
                binding.audioSourceText.setText(R.string.voip_audio_source_screen)
                // Only this branch changes the accept button's image, and no other branch sets it
                // back.
                binding.acceptButton.setImageResource(R.drawable.pause_screen_selector)
            }
            2,
            4,
            5,
            6 -> {
                // Same labeling as the branch for value 1.
                if (forwardedName.isNullOrEmpty()) {
                    binding.audioSourceText.setText(R.string.voip_audio_source_microphone)
                } else {
                    if (forwardedName.startsWith("camera:")) {
                        binding.audioSourceText.text = context.getString(R.string.voip_audio_source_front_camera, forwardedName)
                    } else {
                        binding.audioSourceText.text = context.getString(R.string.voip_audio_source_external_camera, forwardedName)
                    }
                }
            }

        }
    }
}
