package com.dormeren.smartms.call.features.channel.view

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import app.audio.output.AudioOutputDialogController
import app.callstate.CallMarker
import app.callstate.FloorGrantedPttState
import app.callstate.FloorIdlePttState
import app.callstate.FloorReleasePttState
import app.callstate.FloorTakenPttState
import app.callstate.Signal
import app.callstate.Unmuted
import app.eventqueue.LifecycleEventQueue
import app.voip.click.VoipActionClickListener
import app.voip5.VoipActionCallback
import app.walkietalkie.ui.WalkieTalkieView
import audio.AudioRoute
import audio.route.AudioOption
import call.channel.actions.CallStateListener
import call.channel.actions.CallViewAction
import call.channel.actions.PttEventHandler
import call.channel.actions.ShowParticipantInfo
import calling.ui.AmbientListeningInCallContract
import calling.ui.AmbientStoppedContract
import calling.ui.BaseCallback
import calling.ui.CallStateCallback
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.walkietalkie.view.PushButtonView
import com.dormeren.smartms.databinding.VoipChannelCallViewBinding
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import contact.listener.ContactStateListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Call view of the channel screens (ChannelCallActivity, DMChannelCallActivity): the channel name,
 * the call info text with the floor status, the connection toggle, the emergency end button and the
 * options and direct-mode buttons. Participant states go through [presenter]; [floorCallback]
 * rebuilds the floor text once the queue is idle.
 */
open class VoIPChannelCallView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attributeSet, defStyle), ContactStateListener, WalkieTalkieView, AmbientListeningInCallContract,
    AmbientStoppedContract, BaseCallback {

    lateinit var binding: VoipChannelCallViewBinding
    var presenter: LifecycleEventQueue? = null
    var floorCallback: (() -> Unit)? = null
    var floorReleaseHandler: AudioOutputDialogController? = null

    // Actions of the more-options menu, by call feature (DialogClickListener3 kind 3).
    var dispatcherCallback: (() -> Unit)? = null
    var videoCallback: (() -> Unit)? = null
    var audioOutputCallback: (() -> Unit)? = null
    var contactDetailCallback: (() -> Unit)? = null

    override fun attachLayout(parent: ViewGroup): BaseCallback {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPChannelCallView", "initView"), "CHANNEL_CALL", "inflate the layout")
        val channelCallView = LayoutInflater.from(context).inflate(R.layout.voip_channel_call_view, parent, false)
        parent.addView(channelCallView)
        binding = VoipChannelCallViewBinding.bind(channelCallView)
        return this
    }

    override fun setRejectClickListener(listener: VoipActionCallback?) {
        binding.endCallButton.setOnClickListener { listener?.invoke() }
    }

    /** A channel call is joined through the connection toggle, never rung: there is no accept control. */
    override fun setAcceptListener(listener: (() -> Unit)?) {
    }

    override fun onAcceptHandled() {
    }

    override fun handleRejectState() {
        binding.endCallButton.isEnabled = true
    }

    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        binding.root.setPadding(left, top, right, bottom)
    }

    /** Dismisses the audio output dialog, when one is shown. */
    override fun onRefresh() {
        floorReleaseHandler?.dismiss()
    }

    /** The audio output button opens the output choice (VoipActionClickListener kind 6). */
    override fun onStateUpdated(state: (() -> Unit)?, isSelected: ((AudioOption) -> Unit)?) {
        binding.audioOutputButton.setOnClickListener(VoipActionClickListener(state, this, 6, isSelected))
    }

    override fun onLoadingChanged(changesAllowed: Boolean) {
        binding.audioOutputButton.isEnabled = changesAllowed
    }

    /** The icon follows the output route, as in the walkie-talkie view; only BLUETOOTH marks it selected. */
    override fun onFilterChanged(audioOption: AudioOption, enabled: Boolean) {
        binding.audioOutputButton.apply {
            when (audioOption.route) {
                AudioRoute.BLUETOOTH -> {
                    setImageResource(R.drawable.audio_bluetooth_disabled)
                    isSelected = true
                }
                AudioRoute.HEADSET -> {
                    setImageResource(R.drawable.audio_voice_disabled)
                    isSelected = false
                }
                AudioRoute.SPEAKER -> {
                    setImageResource(R.drawable.audio_speaker)
                    isSelected = false
                }
                AudioRoute.EARPIECE -> {
                    setImageResource(R.drawable.audio_speaker)
                    isSelected = false
                }
                else -> Unit
            }
        }
    }

    override fun getPushButton(): PushButtonView = binding.pushButton

    /**
     * As in the walkie-talkie view, the floor state's action runs at once and is kept as
     * [floorCallback] and as the queue's idle action, so that a later state replays it.
     */
    override fun setPushButtonState(pttUiEvents: Signal, isClicked: Boolean) {
        val action: () -> Unit = when (pttUiEvents) {
            is FloorGrantedPttState -> PttEventHandler(pttUiEvents, this, 0)
            is FloorIdlePttState -> PttEventHandler(pttUiEvents, this, 1)
            is FloorReleasePttState -> PttEventHandler(pttUiEvents, this, 2)
            is FloorTakenPttState -> ShowParticipantInfo(this, pttUiEvents.floorOwner?.displayName ?: pttUiEvents.identifier, 1)
            is Unmuted -> CallViewAction(this, 0)
            else -> return
        }
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPChannelCallView", "onPushToTalkEventChanges"), "CHANNEL_CALL", "update $pttUiEvents")
        action()
        floorCallback = action
        presenter?.onIdle = action
    }

    override fun setViewInInCall(isStarted: Boolean): CallStateCallback = CallStateListener(this)

    override fun showInstantUpdate(contactMessage: String) {
        binding.callInfoText.updateContactName(contactMessage)
    }

    /** Participant states are queued on the first owner's lifecycle; the idle action rebuilds the floor text. */
    override fun onParticipantUpdate(marker: CallMarker, lifecycleOwner: LifecycleOwner) {
        if (presenter == null) {
            presenter = LifecycleEventQueue(
                scope = CoroutineScope(Dispatchers.Main.immediate),
                lifecycleOwner = lifecycleOwner,
                handler = { event -> setPushButtonState(event as Signal, false) },
                onIdle = CallViewAction(this, 1)
            )
        }
        presenter?.enqueue(marker, floorCallback)
    }

    override fun setUpSingleCalleeNameView(singleContact: STWSingleContact?, calleeName: String?, isIncomingCall: Boolean) {
    }

    override fun setUpSingleCalleeView(contact: STWSingleContact?) {
    }

    /**
     * Shows the channel: its name, the linked-channel mark, the toggle checked while connected; a
     * console channel cannot be disconnected from here.
     */
    fun setupChannel(channelName: String?, isLinkedChannel: Boolean, isConnected: Boolean, isConsole: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPChannelCallView", "setupChannel"), "CHANNEL_CALL",
            "channelName = $channelName, isLinkedChannel = $isLinkedChannel, isConnected = $isConnected, isConsole = $isConsole")
        binding.channelName.text = channelName.orEmpty()
        binding.linkedChannelIcon.visibility = if (isLinkedChannel) View.VISIBLE else View.GONE
        binding.channelToggle.isChecked = isConnected
        binding.channelToggle.isEnabled = !isConsole
    }

    /** The direct-mode button shows when the feature is allowed, dimmed while direct mode is unavailable. */
    fun initButtonsView(isDirectModeAllowed: Boolean, isDirectModeAvailable: Boolean) {
        binding.directModeButton.visibility = if (isDirectModeAllowed) View.VISIBLE else View.GONE
        binding.directModeButton.alpha = if (isDirectModeAvailable) 1.0f else 0.5f
    }

    fun setToggleButtonVisibility(isVisible: Boolean) {
        binding.channelToggle.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The end-emergency button shows while the channel is in emergency, except on a shared channel;
     * the floor text is rebuilt so that it carries the emergency prefix or loses it.
     */
    fun onActiveChannelEmergency(isActiveChannelEmergency: Boolean, isSharedChannel: Boolean) {
        binding.emergencyEndButton.visibility =
            if (isActiveChannelEmergency && !isSharedChannel) View.VISIBLE else View.GONE
        floorCallback?.invoke()
    }

    /** The floor status as in the walkie-talkie view, after the emergency prefix when one is given. */
    fun showFloorStatusText(pttActionMode: Int?, isPrearrangedGroupDenyTransmission: Boolean, emergencyText: String?) {
        val actionButtonMessage = when {
            isPrearrangedGroupDenyTransmission -> context.getString(R.string.already_taken_floor_label)
            pttActionMode == 2 -> context.getString(R.string.start_alert)
            else -> context.getString(R.string.base_ptt_screen_press_to_talk_label)
        }
        binding.callInfoText.updateMessageInfo(emergencyText.orEmpty() + actionButtonMessage)
    }
}
