/*
 * Renders a broadcast call screen and turns call-layer callbacks into changes on a view-bound
 * layout. attachLayout must run first, because it inflates the layout into the given group and
 * fills binding, which most other methods read. State methods enable, disable or hide controls.
 * Listener setters replace one button's click handler with a callback, so the latest call wins.
 * setViewInInCall hands control to a BroadcastInCallState that wraps this view. setPushButtonState
 * turns push-to-talk floor signals into status text and log entries. The audio output dialog
 * controller in callback is only dismissed here, in onRefresh.
 */
package com.dormeren.smartms.call.features.broadcast.view

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import audio.route.AudioOption
import audio.AudioRoute
import app.audio.output.AudioOutputDialogController
import broadcaststate.BroadcastInCallState
import contact.listener.ContactStateListener
import contact.listener.ContactSearchListener
import contact.listener.ContactSelectionListener
import contact.listener.ContactListListener
import app.callstate.FloorDeniedPttState
import app.callstate.FloorGrantedPttState
import app.callstate.FloorIdlePttState
import app.callstate.FloorReleasePttState
import app.callstate.FloorTakenPttState
import app.callstate.Signal
import app.callstate.Unmuted
import calling.ui.BaseCallback
import calling.ui.AmbientListeningStateContract
import calling.ui.CallStatusView
import calling.ui.CallStateCallback
import calling.ui.AmbientListeningInCallContract
import calling.ui.AmbientVolumeContract
import callview.BaseGroupVoIPActivity
import clicks.setOnSingleClickListener
import com.dormeren.smartms.call.features.walkietalkie.view.PushButtonView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import viewholders.ParticipantListAdapter
import app.walkietalkie.ui.WalkieTalkieView
import app.voip.click.VoipActionClickListener
import app.voip5.VoipActionCallback

/**
 * Several methods below, including the single-callee setters, have empty bodies, so calling them
 * leaves the view unchanged.
 */
class VoIPBroadcastView : RelativeLayout, AmbientListeningStateContract, AmbientListeningInCallContract, ContactStateListener, BaseGroupVoIPActivity,
    AmbientVolumeContract, CallStatusView, ContactSearchListener, ContactSelectionListener, ContactListListener, WalkieTalkieView {
    /**
     * Assigned only in attachLayout; any method that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var binding: BroadcastCallViewBinding
    /**
     * Not assigned in this class; onRefresh dismisses it when it is set and does nothing while it
     * is null.
     */
    internal var callback: AudioOutputDialogController? = null

    /**
     * The constructors chain downward: the context-only constructor passes null attributes, and
     * the context-with-attributes constructor passes DEFAULT_VALUE as the style.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, DEFAULT_VALUE)
    constructor(context: Context) : this(context, null)

    override fun attachLayout(viewGroup: ViewGroup): BaseCallback {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPBroadcastView", "initView"),
            "BROADCAST_CALL",
            "inflate the layout"
        )
        // Inflating with the parent but attachToRoot false gives the root layout params from
        // viewGroup without adding it; the next line adds it once.
        val view = LayoutInflater.from(context).inflate(2131559037, viewGroup, false)
        viewGroup.addView(view)
        binding = BroadcastCallViewBinding.bind(view!!)
        // In the initial state transfer is disabled and reject is shown; handleRejectState later
        // enables reject.
        binding.callTransfer.isEnabled = false
        binding.rejectCall.visibility = VISIBLE
        // Returning this lets the caller keep using the same object as its BaseCallback.
        return this
    }

    override fun handleRejectState() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPBroadcastView", "handleRejectState"),
            "BROADCAST_CALL",
            "reject button of broadcast call is enabled = true"
        )
        binding.rejectCall.isEnabled = true

    }

    /**
     * The reason is only logged; whatever its value, the status is reset and the same four
     * controls are disabled. Of these, only the audio output button is enabled again elsewhere in
     * this view, by onLoadingChanged.
     */
    override fun setViewInOnStopped(reason: Int) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPBroadcastView", "setViewInOnStopped"),
            "BROADCAST_CALL",
            "view transferred into stopped state reason: $reason"
        )
        binding.callStatus.showDefaultInfo()
        binding.goToConversation.isEnabled = false
        binding.showAudioOutputOption.isEnabled = false
        binding.callTransfer.isEnabled = false
        binding.removeAllCallees.isEnabled = false
    }

    override fun setViewInInCall(animate: Boolean): CallStateCallback {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPBroadcastView", "setViewInInCall"),
            "BROADCAST_CALL",
            "view transferred into inCall state"
        )
        // Each call builds a new BroadcastInCallState that holds this view and returns it as the
        // state callback.
        return BroadcastInCallState(this)
    }


    override fun setUpSingleCalleeView(stwSingleContact: STWSingleContact?) {

    }

    override fun setUpSingleCalleeNameView(contact: STWSingleContact?, defaultValue: String, isCallIn: Boolean) {

    }

    fun setUpSingleCalleeNameView(voipParticipant: VoipParticipant, isCallIn: Boolean) {

    }

    override fun setUpAdapter(adapter: ParticipantListAdapter) {
        // Participants scroll horizontally in layout order, not reversed; a later call replaces
        // both the manager and the adapter.
        binding.participantsRecyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.participantsRecyclerView.adapter = adapter
    }

    override fun onStateUpdated(speaker: (() -> Unit)?, audioOutput: ((AudioOption) -> Unit)?) {
        // Each update replaces the button's listener, so only the most recent speaker and
        // audioOutput callbacks can be reached from a click.
        binding.showAudioOutputOption.setOnClickListener(VoipActionClickListener(speaker, this, 2, audioOutput))
    }

    override fun onFilterChanged(audioOption: AudioOption, filterHasChanged: Boolean) {
        // Only SPEAKER marks the button selected. For example, a switch from SPEAKER to HEADSET
        // changes the icon and clears the selected flag, while a route outside the four listed
        // leaves both icon and flag as they were.
        binding.showAudioOutputOption.apply {
            // branches follow the declaration order of AudioOption
            when (audioOption.route) {
                AudioRoute.SPEAKER -> {
                    setImageResource(2131232084)
                    isSelected = true
                }
                AudioRoute.BLUETOOTH -> {
                    setImageResource(2131232080)
                    isSelected = false
                }
                AudioRoute.EARPIECE -> {
                    setImageResource(2131232084)
                    isSelected = false
                }
                AudioRoute.HEADSET -> {
                    setImageResource(2131232063)
                    isSelected = false
                }
                else -> Unit
            }
        }
    }

    /**
     * Along with setViewInOnStopped, this is the only place in this view that sets the audio
     * output button's enabled flag.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPBroadcastView", "onAudioOutputEnableChanges"),
            "BROADCAST_CALL",
            "isEnabled: $isLoading"
        )
        binding.showAudioOutputOption.isEnabled = isLoading
    }

    override fun applyEdgePadding(sizeLeft: Int, sizeTop: Int, sizeRight: Int, sizeBottom: Int) {
        // Padding goes on the inner container, so this view's own padding stays unchanged.
        binding.container.setPadding(sizeLeft, sizeTop, sizeRight, sizeBottom)
    }

    override fun onNetworkQualityLevel(streamId: Int) {
        // The value is passed to the indicator unchanged.
        binding.networkQualityIndicator.setQualityLevel(streamId)
    }

    fun onGoToConversationChange(visible: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPBroadcastView", "onGoToConversationChange"),
            "BROADCAST_CALL",
            "isEnabled: $visible"
        )
        // GONE removes the button from layout, so neighbouring views can shift when it toggles.
        binding.goToConversation.visibility = if(visible) View.VISIBLE else View.GONE
    }

    override fun onNetworkAvailabilityChanges(isConnecting: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPBroadcastView", "onNetworkAvailabilityChanges"),
            "BROADCAST_CALL",
            "isConnecting: $isConnecting"
        )
        // INVISIBLE keeps the indicator's space, so the layout does not shift when connectivity
        // toggles.
        binding.networkQualityIndicator.visibility = if(isConnecting) View.VISIBLE else View.INVISIBLE
    }

    /**
     * This setter and the next two each replace one button's click handler; with a null callback a
     * tap does nothing.
     */
    override fun onSearchResults(participantClickListener: VoipActionCallback?) {
        binding.showRecipientList.apply {
            // set the click listener
            setOnClickListener {
                participantClickListener?.invoke()
            }
        }
    }

    override fun onSelectionChanged(selectionEventListener: VoipActionCallback?) {
        binding.goToConversation.apply {
            // set the click listener
            setOnClickListener {
                selectionEventListener?.invoke()
            }
        }
    }

    override fun onContactsLoaded(removeAllCalleesListener: VoipActionCallback?) {
        binding.removeAllCallees.apply {
            // set the click listener
            setOnClickListener {
                removeAllCalleesListener?.invoke()
            }
        }
    }

    /**
     * Only the idle and taken branches change the screen. Granted, released, denied and unmuted
     * signals are only logged, and any other Signal subtype falls through with no effect.
     */
    override fun setPushButtonState(pttUiEvents: Signal, showToast: Boolean) {
        when (pttUiEvents) {
            is FloorIdlePttState -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPBroadcastView", "onPushToTalkEventChanges"),
                    "BROADCAST_CALL",
                    "update floor idle"
                )
                // Idle overwrites whatever text the taken branch last wrote.
                binding.callStatus.updateMessageInfo("")
            }
            is FloorGrantedPttState -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPBroadcastView", "onPushToTalkEventChanges"),
                    "BROADCAST_CALL",
                    "update floor granted " + pttUiEvents.isRevoked
                )
            }
            is FloorTakenPttState -> {
                STWLoggerHelper.LOGGER.v(
                    Pair.create("VoIPBroadcastView", "onPushToTalkEventChanges"),
                    "BROADCAST_CALL",
                    " floor taken by  " + pttUiEvents.floorOwner?.displayName
                )
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPBroadcastView", "onPushToTalkEventChanges"),
                    "BROADCAST_CALL",
                    "update floor taken " + pttUiEvents.isRevoked
                )
                // update the text view
                val fromText = pttUiEvents.floorOwner?.displayName
                        ?: pttUiEvents.identifier
                // The owner's display name takes precedence over the identifier; with displayName
                // "A", the status reads "A", then a space, then the string resource text.
                val fullScreenCallInfo = context.getString(2132019487)
                binding.callStatus.updateMessageInfo(fromText + " " + fullScreenCallInfo)
            }
            is FloorReleasePttState -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPBroadcastView", "onPushToTalkEventChanges"),
                    "BROADCAST_CALL",
                    "update floor released"
                )
            }
            is FloorDeniedPttState -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPBroadcastView", "onPushToTalkEventChanges"),
                    "BROADCAST_CALL",
                    "update floor denied denyReason" + pttUiEvents.denyReason
                )
            }
            is Unmuted -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPBroadcastView", "onPushToTalkEventChanges"),
                    "BROADCAST_CALL",
                    "update floor pending"
                )
            }
        }
    }

    override fun setRejectClickListener(speakerClickListener: VoipActionCallback?) {
        // set the click listener
        binding.rejectCall.setOnSingleClickListener {
            speakerClickListener?.invoke()
        }
    }

    // The broadcast layout has no accept button.
    override fun setAcceptListener(listener: (() -> Unit)?) {
    }

    override fun onAcceptHandled() {
    }

    override fun getPushButton(): PushButtonView {
        // The push button lives inside the bound layout, so this also requires attachLayout to
        // have run.
        return binding.broadcastCallPushButton
    }

    override fun onRefresh() {
        callback?.dismiss()
    }

    companion object {
        /**
         * Zero as the default style attribute means no theme attribute supplies defaults.
         */
        private const val DEFAULT_VALUE = 0
    }
}
