/*
 * Renders a push-to-talk call screen inside a RelativeLayout and implements the many call, contact
 * and ambient contracts that controllers use to drive it. attachLayout inflates walkie_talkie_view
 * into a given parent and binds it; every other method reads or writes that binding, so
 * attachLayout has to run before any of them. Controllers move the screen through ringing,
 * calling, in-call and stopped states, toggle buttons, and wire click callbacks onto individual
 * buttons. Floor signals reach setPushButtonState either directly or through a LifecycleEventQueue
 * that is created on the first participant update. The most recent push-button action is kept so
 * it can be replayed when the queue goes idle or when the call becomes active.
 */
package com.dormeren.smartms.call.features.walkietalkie.view

import calling.ui.AmbientDispatcherContract
import calling.ui.AmbientInflateContract
import calling.ui.AmbientListeningInCallContract
import calling.ui.AmbientListeningStateContract
import calling.ui.AmbientListeningViewContract
import calling.ui.AmbientRingingContract
import calling.ui.AmbientStoppedContract
import calling.ui.BaseCallback
import ambient.ButtonStateListener
import calling.ui.CallConnectionView
import ambient.CallControlsContract
import calling.ui.CallPresenterView
import calling.ui.CallStateCallback
import calling.ui.CallingView
import ambient.ParticipantStateListener
import ambient.VoipCallContract
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import audio.route.AudioOption
import audio.AudioRoute
import app.audio.output.AudioOutputDialogController
import app.callstate.CallMarker
import app.callstate.FloorDeniedPttState
import app.callstate.FloorGrantedPttState
import app.callstate.FloorIdlePttState
import app.callstate.Unmuted
import app.callstate.FloorReleasePttState
import app.callstate.FloorTakenPttState
import app.callstate.Signal
import clicks.setOnSingleClickListener
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem
import app.resources.ColorResolver
import text.StringFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import databinding.WalkieTalkieViewBinding
import app.eventqueue.LifecycleEventQueue
import logging.LogHelper
import app.config3.loadImage
import contact.listener.ContactActionListener
import contact.listener.ContactFormListener
import contact.listener.ContactListListener
import contact.listener.ContactSearchListener
import contact.listener.ContactSelectionListener
import contact.listener.ContactStateListener
import contact.listener.ContactUpdateListener
import app.walkietalkie.view.CallingStateListener
import app.walkietalkie.view.InCallStateListener
import app.walkietalkie.view.PttEventAction
import app.walkietalkie.view.RingingStateListener
import app.walkietalkie.view.ViewActionTask
import app.walkietalkie.view.WalkieTalkieStateAction
import viewholders.ParticipantListAdapter
import app.voip5.VoipActionCallback
import app.voip.click.VoipActionClickListener
import app.walkietalkie.ui.WalkieTalkieToggleView
import app.walkietalkie.ui.WalkieTalkieView

/**
 * The view returns itself from attachLayout as the BaseCallback, and each state method passes this
 * same instance into the listener object it returns, so those listeners act on this view.
 */
@Suppress("TooManyFunctions")
open class VoIPWalkiesTalkieView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) :
    RelativeLayout(context, attributeSet, defStyle), CallingView, AmbientListeningViewContract, AmbientListeningStateContract,
    AmbientListeningInCallContract, ContactActionListener, AmbientRingingContract, ContactSelectionListener,
    ContactFormListener, ContactSearchListener, WalkieTalkieToggleView, ButtonStateListener, ContactUpdateListener,
    ContactListListener, WalkieTalkieView, AmbientStoppedContract, CallPresenterView, AmbientDispatcherContract,
    ParticipantStateListener, VoipCallContract, AmbientInflateContract, CallControlsContract,
    ContactStateListener, BaseCallback {

    /**
     * Assigned only in attachLayout. Under Kotlin's lateinit rules, any method below that runs
     * before then throws UninitializedPropertyAccessException instead of doing nothing.
     */
    lateinit var binding: WalkieTalkieViewBinding
    /**
     * Stays null until the first onParticipantUpdate, which creates it once and reuses it
     * afterwards. While it is null, the onIdle assignments in setPushButtonState are skipped, so
     * only pendingAction records the latest action.
     */
    var eventHandler: LifecycleEventQueue? = null
    /**
     * Holds the last action built by setPushButtonState. setViewInInCall runs it, and
     * onParticipantUpdate passes it with each enqueued event. It is null until the first floor
     * signal is handled, and setViewInInCall then runs nothing.
     */
    var pendingAction: (() -> Unit)? = null
    /**
     * Only onRefresh uses this, to dismiss the dialog controller. This class never assigns it, so
     * it stays null unless something outside sets it.
     */
    var floorListener: AudioOutputDialogController? = null

    /**
     * Inflates with attachToRoot set to false, then adds the result to the given parent itself, so
     * the layout ends up in viewGroup rather than inside this RelativeLayout. The end-call
     * container is made visible as soon as the layout is attached.
     */
    override fun attachLayout(viewGroup: ViewGroup): BaseCallback {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "initView"), "PTT_CALL", "inflate the layout")
        // With attachToRoot false, inflate returns the root of the inflated layout rather than the
        // parent, and that root is what both addView and WalkieTalkieViewBinding.bind need.
        val walkieTalkieView = LayoutInflater.from(context).inflate(R.layout.walkie_talkie_view, viewGroup, false)
        viewGroup.apply {
            addView(walkieTalkieView)
            binding = WalkieTalkieViewBinding.bind(walkieTalkieView).apply {
                llEndCall.visibility = View.VISIBLE
            }
        }
        return this
    }

    override fun setAcceptListener(listener: (() -> Unit)?) {
        // A null listener still installs a click handler, and that handler invokes nothing. Each
        // call replaces the previous handler on the accept button.
        binding.ivCallAccept.setOnSingleClickListener { listener?.invoke() }
    }

    override fun onAcceptHandled() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "handleAcceptState"), "PTT_CALL",
            "accept button of PTT call is enable = true")
        // Within this class, this is the only place that sets the accept button's enabled state.
        binding.ivCallAccept.isEnabled = true
    }

    override fun handleRejectState() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "handleRejectState"), "PTT_CALL",
            "reject button of PTT call is enabled = true")
        // Re-enables the end-call container, which setViewInOnStopped disables.
        binding.llEndCall.isEnabled = true
    }

    override fun setRejectClickListener(listener: VoipActionCallback?) {
        binding.llEndCall.setOnSingleClickListener { listener?.invoke() }
    }

    override fun setContactDetailEnabled(isEnable: Boolean) {
        LogHelper.logValue("contact detail button isEnable ", isEnable, STWLoggerHelper.LOGGER,
            Pair.create("VoIPWalkiesTalkieView", "onContactDetailChanges"), "PTT_CALL")
        // The button is only enabled or disabled here. Its click handler is installed separately
        // by onSelectionChanged.
        binding.ivContact.isEnabled = isEnable
    }

    override fun setAddParticipantEnabled(isAllowed: Boolean) {
        LogHelper.logValue("isAllowed: ", isAllowed, STWLoggerHelper.LOGGER,
            Pair.create("VoIPWalkiesTalkieView", "onAddParticipantStateChanges"), "PTT_CALL")
        binding.ivAddParticipant.isEnabled = isAllowed
    }

    override fun onDispatcherManagerStatusChanges(isDispatcher: Boolean) {
        LogHelper.logValue("isDispatcher: ", isDispatcher, STWLoggerHelper.LOGGER,
            Pair.create("VoIPWalkiesTalkieView", "onDispatcherManagerStatusChanges"), "PTT_CALL")
        // GONE takes the dispatcher button out of the layout, whereas the volume meter uses
        // INVISIBLE and keeps its space.
        binding.ivDispatcher.visibility = if (isDispatcher) View.VISIBLE else View.GONE
    }

    override fun setVideoStreamEnabled(isEnabled: Boolean) {
        LogHelper.logValue("isEnabled: ", isEnabled, STWLoggerHelper.LOGGER,
            Pair.create("VoIPWalkiesTalkieView", "onOpenVideoStreamChanges"), "PTT_CALL")
        binding.ivOpenVideo.isEnabled = isEnabled
    }

    /**
     * A level of 0 uses INVISIBLE, so the meter keeps its place in the layout. Any other level,
     * negative ones included, shows the meter and passes the number through unchanged: for
     * example, 7 makes it visible and calls setVolumeLevel(7).
     */
    override fun setVoiceVolume(volumeLevel: Int) {
        binding.audioLevelView.apply {
            if (volumeLevel == 0) {
                visibility = INVISIBLE
            } else {
                visibility = View.VISIBLE
                setVolumeLevel(volumeLevel)
            }
        }
    }

    /**
     * This is the same rule as setVoiceVolume: 0 hides the meter, and any other value shows it and
     * passes the level on.
     */
    override fun onVolumeChanged(volumeLevel: Int) {
        binding.audioLevelView.apply {
            if (volumeLevel == 0) {
                visibility = INVISIBLE
            } else {
                visibility = View.VISIBLE
                setVolumeLevel(volumeLevel)
            }
        }
    }

    override fun setNetworkQuality(status: Int) {
        // The status value is passed through unchanged. showConnecting controls whether
        // breakAndFairFrame is shown, so a quality level set while that frame is GONE stays out of
        // sight.
        binding.breakAndFairFrame.setQualityLevel(status)
    }

    /**
     * A null photo sets the default drawable. When a photo is given, it is loaded as the
     * background.
     */
    override fun setBackgroundImage(photo: Uri?) {
        photo?.let {
            binding.walkieTalkieBlurredImageBackground.loadImage(context, photo)
        } ?: run {
            binding.walkieTalkieBlurredImageBackground.setImageResource(R.drawable.background_mainscreen)
        }
    }

    /**
     * Clearing the drawable lets the solid white_two background colour show. A later
     * setBackgroundImage puts an image back on top of that colour.
     */
    override fun setToggled(toggled: Boolean) {
        binding.walkieTalkieBlurredImageBackground.apply {
            if (toggled) {
                setImageDrawable(null)
                setBackgroundColor(ColorResolver.getColor(context, R.color.white_two))
            }
        }
    }

    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Only the callee-name container is padded, not this whole view.
        binding.llCalleesName.setPadding(left, top, right, bottom)
    }

    override fun onExistOtherOngoingCallChanges(isDimmed: Boolean) {
        // Only the opacity changes: a dimmed accept button is drawn at half alpha, but its enabled
        // state and click handler stay as they were.
        binding.ivCallAccept.alpha = if (!isDimmed) 1.0f else 0.5f
    }

    override fun onLoadingChanged(changesAllowed: Boolean) {
        LogHelper.logValue("canChangeAudioOutput: ", changesAllowed, STWLoggerHelper.LOGGER,
            Pair.create("VoIPWalkiesTalkieView", "onAudioOutputEnableChanges"), "PTT_CALL")
        // Controls only whether the audio-output button is enabled. The icon and selection are set
        // by onFilterChanged, and the click handler by onStateUpdated.
        binding.ivAudioOutput.isEnabled = changesAllowed
    }

    /**
     * Picks the audio-output icon from the route. Only BLUETOOTH marks the button as selected,
     * SPEAKER and EARPIECE share the speaker icon, and any other route leaves both the icon and
     * the selection as they were.
     */
    override fun onFilterChanged(audioOption: AudioOption, enabled: Boolean) {
        binding.ivAudioOutput.apply {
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

    /**
     * Every branch that builds an action runs it at once, then keeps it as pendingAction and as
     * the queue's onIdle action. This lets a later state change or queued event replay the most
     * recent push-button state.
     */
    override fun setPushButtonState(pttUiEvents: Signal, isClicked: Boolean) {
        // The when is a statement, so a Signal of any type not listed here changes nothing and
        // leaves pendingAction as it was.
        when (pttUiEvents) {
            is FloorDeniedPttState -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "onPushToTalkEventChanges"), "PTT_CALL",
                    "update floor denied denyReason ${pttUiEvents.denyReason}")
                // Acts only when pttActionMode is non-null, and then in just two cases. An
                // emergency signal that did not come from a click builds a ViewActionTask and
                // stores it. A non-emergency click with denyReason 3 shows a text message. Every
                // other combination, including an emergency click, only logs.
                pttUiEvents.run {
                    val mode = pttActionMode
                    if (mode != null) {
                        if (isEmergency && !isClicked) {
                            val action = ViewActionTask(this@VoIPWalkiesTalkieView, mode, isPrearrangedGroupDenyTransmission, 0)
                            action.invoke()
                            pendingAction = action
                            eventHandler?.onIdle = action
                        } else if (!isEmergency && isClicked && denyReason == 3) {
                            updateWithButtonAction(mode, isPrearrangedGroupDenyTransmission,
                                context.getString(R.string.eventMessageOperatorNotAvaliable))
                        }
                    }
                }
            }
            is FloorGrantedPttState -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "onPushToTalkEventChanges"), "PTT_CALL",
                    "update floor granted $pttUiEvents")
                // Each floor branch hands the signal itself to PttEventAction together with its
                // own integer: granted 0, idle 1, taken 2, released 3.
                val action = PttEventAction(pttUiEvents, this@VoIPWalkiesTalkieView, 0)
                action.invoke()
                pendingAction = action
                eventHandler?.onIdle = action
            }
            is FloorIdlePttState -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "onPushToTalkEventChanges"), "PTT_CALL",
                    "update floor idle")
                val action = PttEventAction(pttUiEvents, this@VoIPWalkiesTalkieView, 1)
                action.invoke()
                pendingAction = action
                eventHandler?.onIdle = action
            }
            is FloorTakenPttState -> {
                val delegate = STWLoggerHelper.LOGGER
                val pair = Pair.create("VoIPWalkiesTalkieView", "onPushToTalkEventChanges")
                // floorOwner is nullable, so a taken signal without a known owner logs a null
                // display name.
                LogHelper.logValue(" floor taken by  ", pttUiEvents.floorOwner?.displayName, delegate, pair, "PTT_CALL")
                delegate.i(Pair.create("VoIPWalkiesTalkieView", "onPushToTalkEventChanges"), "PTT_CALL",
                    "update floor taken $pttUiEvents")
                val action = PttEventAction(pttUiEvents, this@VoIPWalkiesTalkieView, 2)
                action.invoke()
                pendingAction = action
                eventHandler?.onIdle = action
            }
            is FloorReleasePttState -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "onPushToTalkEventChanges"), "PTT_CALL",
                    "update floor released")
                val action = PttEventAction(pttUiEvents, this@VoIPWalkiesTalkieView, 3)
                action.invoke()
                pendingAction = action
                eventHandler?.onIdle = action
            }
            is Unmuted -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "onPushToTalkEventChanges"), "PTT_CALL",
                    "update floor pending")
                // Unmuted uses WalkieTalkieStateAction with 0, while the queue created in
                // onParticipantUpdate starts with a WalkieTalkieStateAction built with 1 as its
                // idle action.
                val action = WalkieTalkieStateAction(this@VoIPWalkiesTalkieView, 0)
                action.invoke()
                pendingAction = action
                eventHandler?.onIdle = action
            }
        }
    }

    /**
     * Paired with hideCallInfo. Ringing and calling show the dots animation, while in-call and
     * stopped hide it. The animation is started after the view is made visible and stopped before
     * it is hidden.
     */
    fun showCallInfo() {
        binding.binderInfo.callInfoTextBinding.callStatusAnimation.visibility = View.VISIBLE
        binding.binderInfo.callInfoTextBinding.callStatusAnimation.startDotsAnimation()
    }

    fun hideCallInfo() {
        binding.binderInfo.callInfoTextBinding.callStatusAnimation.stopDotsAnimation()
        binding.binderInfo.callInfoTextBinding.callStatusAnimation.visibility = View.GONE
    }

    /**
     * The floor status under the push button once the floor is idle or released, worded as
     * ChannelItemViewKt.updateWithButtonAction: the already-taken text for a prearranged group that
     * denies transmission, else the start-alert (action mode 2) or press-to-talk text; an
     * emergency text goes to the subtitle.
     */
    fun showFloorStatusText(
        pttActionMode: Int?,
        isPrearrangedGroupDenyTransmission: Boolean,
        emergencyText: String? = null
    ) {
        // The order of the branches matters because the prearranged flag is checked first. Mode 2
        // with the flag set still shows the already-taken label, and a null mode falls through to
        // the press-to-talk label.
        val actionButtonMessage = when {
            isPrearrangedGroupDenyTransmission -> context.getString(R.string.already_taken_floor_label)
            pttActionMode == 2 -> context.getString(R.string.start_alert)
            else -> context.getString(R.string.base_ptt_screen_press_to_talk_label)
        }
        binding.statusView.setTitle(actionButtonMessage)
        // A null emergency text sets an empty subtitle, which clears any subtitle left from an
        // earlier call rather than keeping it.
        binding.statusView.setSubtitle(emergencyText ?: "")
    }

    /**
     * Reads the button from the binding each time, so this also depends on attachLayout having
     * run.
     */
    override fun getPushButton(): PushButtonView = binding.walkieTalkiePushButton

    /**
     * Of all the state methods, ringing is the only one that shows the accept button, and it also
     * puts the caller's name into the info area. The returned RingingStateListener wraps this
     * view.
     */
    override fun setViewInRinging(channelName: String?, callerName: String): CallConnectionView {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "setViewInRinging"), "PTT_CALL",
            "view transferred into ringing state")
        showCallInfo()
        binding.binderInfo.updateContactName(callerName)
        val eventText = context.getString(R.string.voipMessageIncomingCall)
        binding.binderInfo.updateMessageInfo(eventText)
        binding.ivCallAccept.visibility = View.VISIBLE
        return RingingStateListener(this)
    }

    /**
     * Switches the info text to the calling message and hides the accept button. The dots
     * animation keeps running until the in-call or stopped state.
     */
    override fun setViewInCalling(shouldHideBesideVolumeControls: Boolean): CallConnectionView {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "setViewInCalling"), "PTT_CALL",
            "view transferred into calling state")
        val eventText = context.getString(R.string.voipDatatextMessageCalling)
        binding.binderInfo.updateMessageInfo(eventText)
        showCallInfo()
        binding.ivCallAccept.visibility = View.GONE
        return CallingStateListener(this)
    }

    /**
     * Runs the last stored push-button action first, so the floor display matches the most recent
     * signal received before the call became active. Then it stops the connecting animation and
     * hides the accept button.
     */
    override fun setViewInInCall(shouldHideBesideVolumeControls: Boolean): CallStateCallback {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "setViewInInCall"), "PTT_CALL",
            "view transferred into inCall state")
        val action = pendingAction
        action?.invoke()
        hideCallInfo()
        binding.ivCallAccept.visibility = View.GONE
        return InCallStateListener(this)
    }

    override fun setViewInOnStopped(reason: Int) {
        val delegate = STWLoggerHelper.LOGGER
        LogHelper.logValue("view transferred into stopped state reason: ", reason, delegate,
            Pair.create("VoIPWalkiesTalkieView", "setViewInOnStopped"), "PTT_CALL")
        // Maps the stop reason to a message. Codes -1, 1, 5 and 9 show the end-call text. Code 8
        // joins the end-call text with the no-network notice. Codes 2, 3 and 4 show their own
        // texts. Code 11 and any unlisted code show call-failed. Codes 6, 7 and 10 only log and
        // leave the previous message in place.
        when (reason) {
            -1, 1, 5 -> {
                delegate.i(Pair.create("VoIPWalkiesTalkieView", "setViewInOnStopped"), "PTT_CALL",
                    "end call reason: UNKNOWN_SUBSCRIBER")
                binding.binderInfo.updateMessageInfo(context.getString(R.string.voipDatatextmessageEndCall))
            }

            2 -> {
                delegate.i(Pair.create("VoIPWalkiesTalkieView", "setViewInOnStopped"), "PTT_CALL",
                    "end call reason: UNANSWERING")
                binding.binderInfo.updateMessageInfo(context.getString(R.string.voipMessageCallUnanswered))
            }

            3 -> {
                delegate.i(Pair.create("VoIPWalkiesTalkieView", "setViewInOnStopped"), "PTT_CALL",
                    "end call reason: DECLINED")
                binding.binderInfo.updateMessageInfo(context.getString(R.string.voipMessageCallDeclined))
            }

            4 -> {
                delegate.i(Pair.create("VoIPWalkiesTalkieView", "setViewInOnStopped"), "PTT_CALL",
                    "end call reason: BUSY")
                binding.binderInfo.updateMessageInfo(context.getString(R.string.voipMessageCalledBusy))
            }

            6, 7 -> {
                delegate.i(Pair.create("VoIPWalkiesTalkieView", "setViewInOnStopped"), "PTT_CALL",
                    "end call reason: CUG_DENIED")
            }

            8 -> {
                delegate.i(Pair.create("VoIPWalkiesTalkieView", "setViewInOnStopped"), "PTT_CALL",
                    "end call reason: NO_NETWORK")
                val statusMessage =
                    StringFormatter.concat(
                        context.getString(R.string.voipDatatextmessageEndCall),
                        context.getString(R.string.noNetworkAvailableNotification)
                    )
                binding.binderInfo.updateMessageInfo(statusMessage)
            }

            9 -> {
                delegate.i(Pair.create("VoIPWalkiesTalkieView", "setViewInOnStopped"), "PTT_CALL",
                    "end call reason: END_CALL_STATUS_SUCCESS")
                binding.binderInfo.updateMessageInfo(context.getString(R.string.voipDatatextmessageEndCall))
            }

            10 -> {
                delegate.i(Pair.create("VoIPWalkiesTalkieView", "setViewInOnStopped"), "PTT_CALL",
                    "end call reason: TOO_MANY_PARTICIPANTS")
            }

            11 -> {
                delegate.i(Pair.create("VoIPWalkiesTalkieView", "setViewInOnStopped"), "PTT_CALL",
                    "end call reason: UNKNOWN_SESSION_ID")
                binding.binderInfo.updateMessageInfo(context.getString(R.string.eventTitleCallFailed))
            }

            else -> {
                delegate.i(Pair.create("VoIPWalkiesTalkieView", "setViewInOnStopped"), "PTT_CALL",
                    "end call reason: other reason")
                binding.binderInfo.updateMessageInfo(context.getString(R.string.eventTitleCallFailed))
            }
        }
        // These steps run for every reason. Stopping disables the end-call, controls and
        // contacts-loaded containers; of these, only end-call is re-enabled by a method here
        // (handleRejectState).
        hideCallInfo()
        binding.ivCallAccept.visibility = View.GONE
        binding.binderInfo.showDefaultInfo()
        binding.llEndCall.isEnabled = false
        binding.llControls.isEnabled = false
        binding.ivContactsLoaded.isEnabled = false
    }

    override fun scrollToPosition(position: Int, scrollCount: Int) {
        (binding.rvCallees.layoutManager as LinearLayoutManager?)?.apply {
            scrollToPositionWithOffset(position, scrollCount)
        }
    }

    override fun updateCallerInRinging(callerName: String) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "updateCallerInRinging"), "PTT_CALL",
            "callerName = $callerName")
        binding.binderInfo.updateContactName(callerName)
    }

    override fun hideSpeakerView() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "onChannelIdle"), "PTT_CALL", "onChannelIdle")
        // Reverses showUserTalking by removing the busy-channel banner from the layout.
        binding.busyChannelView.visibility = View.GONE
    }

    override fun onFormSubmitted(form: FormItem?) {
        // Wires the add-participant button to invoke the form. Plain setOnClickListener replaces
        // any earlier handler, and a null form gives a click that does nothing.
        binding.ivAddParticipant.setOnClickListener { form?.invoke() }
    }

    override fun onContactsLoaded(action: VoipActionCallback?) {
        // Wires the contacts-loaded button, which setViewInOnStopped later disables.
        binding.ivContactsLoaded.setOnClickListener { action?.invoke() }
    }

    override fun onSelectionChanged(isSelected: VoipActionCallback?) {
        // Wires the contact button, whose enabled state comes from setContactDetailEnabled.
        binding.ivContact.setOnClickListener { isSelected?.invoke() }
    }

    override fun onRefresh() {
        // Does nothing while floorListener is null.
        floorListener?.dismiss()
    }

    override fun onActionPerformed(tiles: VoipActionCallback?) {
        // Wires the dispatcher button, whose visibility comes from
        // onDispatcherManagerStatusChanges.
        binding.ivDispatcher.setOnClickListener { tiles?.invoke() }
    }

    override fun onSearchResults(action: VoipActionCallback?) {
        // Wires the ivContactUpdate button.
        binding.ivContactUpdate.setOnClickListener { action?.invoke() }
    }

    override fun onUpdate(isSelected: VoipActionCallback?) {
        // Wires the open-video button, whose enabled state comes from setVideoStreamEnabled.
        binding.ivOpenVideo.setOnClickListener { isSelected?.invoke() }
    }

    override fun onStateUpdated(state: (() -> Unit)?, isSelected: ((AudioOption) -> Unit)?) {
        // Unlike the other buttons, audio output gets a VoipActionClickListener that holds both
        // callbacks, this view and the integer 5, rather than a plain lambda.
        binding.ivAudioOutput.setOnClickListener(VoipActionClickListener(state, this, 5, isSelected))
    }

    override fun setUpAdapter(adapter: ParticipantListAdapter) {
        // A horizontal, non-reversed layout. Installing it here replaces any earlier manager and
        // is what lets the cast in scrollToPosition succeed.
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.rvCallees.layoutManager = linearLayoutManager
        binding.rvCallees.adapter = adapter
    }

    override fun setUpSingleCalleeView(stwSingleContact: STWSingleContact?) {
    }

    open fun setUpSingleCalleeNameView(voipParticipant: VoipParticipant, isCallIn: Boolean) {
    }

    override fun setUpSingleCalleeNameView(contact: STWSingleContact?, defaultValue: String, isCallIn: Boolean) {
    }

    /**
     * Null channel and speaker names become empty strings before display. The session id goes to
     * updateChannelNameAndColor together with the channel name. The banner is made visible only
     * after its text has been filled in.
     */
    override fun showUserTalking(
        channelSessionId: String,
        channelName: String?,
        speakerName: String?,
        contact: STWSingleContact?
    ) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPWalkiesTalkieView", "onUserTalking"), "PTT_CALL",
            "channelName = $channelName; speakerName = $speakerName; channelSessionId = $channelSessionId")
        val name = speakerName.orEmpty()
        binding.busyChannelView.updateSpeakerName(name)
        val channel = channelName.orEmpty()
        binding.busyChannelView.updateChannelNameAndColor(channel, channelSessionId)
        binding.busyChannelView.visibility = View.VISIBLE
    }

    override fun showInstantUpdate(contactMessage: String) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoIPWalkiesTalkieView", "instantUpdate"), "PTT_CALL",
            "data: , $contactMessage")
        // The message is written into the contact-name slot, not the message line.
        binding.binderInfo.updateContactName(contactMessage)
    }

    override fun showConnecting(isConnecting: Boolean) {
        LogHelper.logValue("isConnecting: ", isConnecting, STWLoggerHelper.LOGGER,
            Pair.create("VoIPWalkiesTalkieView", "onNetworkAvailabilityChanges"), "PTT_CALL")
        // GONE removes the frame from the layout when not connecting, which also hides the quality
        // level from setNetworkQuality.
        binding.breakAndFairFrame.visibility = if (isConnecting) {
            VISIBLE
        } else {
            GONE
        }
    }

    /**
     * The lifecycleOwner is used only when the queue is first created. Later calls with a
     * different owner still enqueue into the existing queue, which stays tied to the first owner.
     * Dispatchers.Main.immediate runs the handler on the main thread.
     */
    override fun onParticipantUpdate(voIPUiEvents: CallMarker, lifecycleOwner: LifecycleOwner) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoIPWalkiesTalkieView", "onParticipantUpdate"), "PTT_CALL",
            "participantUiStatEvent,$voIPUiEvents")
        if (eventHandler == null) {
            eventHandler = LifecycleEventQueue(
                scope = CoroutineScope(Dispatchers.Main.immediate),
                lifecycleOwner = lifecycleOwner,
                // Queued events come from the call, not from a click on the push button; only its floor signals set the button.
                handler = { event -> if (event is Signal) setPushButtonState(event, false) },
                onIdle = WalkieTalkieStateAction(this@VoIPWalkiesTalkieView, 1)
            )
        }
        // Each event is queued together with the current pendingAction, which is null until a
        // floor signal has been handled.
        eventHandler?.enqueue(voIPUiEvents, pendingAction)
    }

    /**
     * Builds a one-line status from optional extra text plus a suffix, then optionally updates the
     * contact name. For example, a null additionalInfo with mode 1 and no prearranged flag writes
     * just the denied suffix.
     */
    fun updateWithButtonAction(
        actionMode: Int,
        isPrearrangedGroupDenyTransmission: Boolean?,
        additionalInfo: String? = null,
        contactName: String? = null
    ) {
        val parameterText = additionalInfo.orEmpty()
        val delegate = STWLoggerHelper.LOGGER
        delegate.i(Pair.create("VoIPWalkiesTalkieView", "updateWithButtonAction"), "PTT_CALL",
                StringBuilder("actionMode = ").append(actionMode)
                    .append(", isPrearrangedGroupDenyTransmission = ").append(isPrearrangedGroupDenyTransmission)
                    .append(", additionalInfo = ")
                    .append(additionalInfo, ", contactName = ", contactName).toString())

        // The flag is compared with true, so null counts the same as false, and a true flag takes
        // precedence over actionMode.
        val actionError = if (isPrearrangedGroupDenyTransmission == true) {
            context.getString(2132019478)
        } else if (actionMode == 2) {
            context.getString(R.string.pttEventActionTakenSuffix)
        } else {
            context.getString(R.string.pttEventActionDeniedSuffix)
        }
        val infoMessage = StringFormatter.concat(parameterText, actionError)

        delegate.i(Pair.create("VoIPWalkiesTalkieView", "updateWithButtonAction"), "PTT_CALL",
            "infoMessage = $infoMessage")
        // The result is empty only if both the prefix and the chosen suffix are empty, and in that
        // case the current message is left unchanged.
        if (infoMessage.isNotEmpty()) {
            binding.binderInfo.updateMessageInfo(infoMessage)
        }
        // A null contact name leaves the displayed name as it is.
        contactName?.let {
            binding.binderInfo.updateContactName(it)
        }
    }

    companion object {
        @JvmField
        val DEFAULT_STATE = 0
    }
}
