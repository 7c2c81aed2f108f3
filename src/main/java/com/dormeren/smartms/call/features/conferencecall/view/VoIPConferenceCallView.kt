/*
 * Drives the on-screen state of a conference call and forwards user clicks to actions supplied
 * from outside. attachLayout must run first: it inflates and binds the layout, and every other
 * method reads the lateinit binding. The state methods setViewInRinging, setViewInCalling,
 * setViewInInCall and setViewInOnStopped switch the dots animation, the status text in the timer
 * and the accept/reject buttons, and each returns a listener object wrapping this view. The many
 * callbacks either store a click action on one button or set a button's visibility, enabled or
 * selected flag, most of them logging the change first. Participant updates go into a
 * lifecycle-bound event queue, and a single timer TextView shows both status messages and the call
 * duration.
 */
package com.dormeren.smartms.call.features.conferencecall.view

import android.content.Context
import android.graphics.drawable.Drawable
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
import voip.conference.state.CallingStateListener
import voip.conference.state.InCallStateListener
import voip.conference.state.RingingStateListener
import callview.InviteAvailableListener as AmbientAudioContract
import calling.ui.AmbientButtonContract
import calling.ui.AmbientClickContract
import calling.ui.AmbientDispatcherContract
import callview.AmbientHangupContract
import callview.AmbientHeaderContract
import callview.AmbientHoldContract
import calling.ui.AmbientInflateContract
import calling.ui.AmbientListeningInCallContract
import calling.ui.AmbientListeningStateContract
import calling.ui.AmbientListeningViewContract
import calling.ui.AmbientRingingContract
import calling.ui.AmbientStoppedContract
import calling.ui.AmbientUiContract
import calling.ui.AmbientVolumeContract
import calling.ui.BaseCallback
import calling.ui.CallConnectionView
import calling.ui.CallStateCallback
import calling.ui.CallingView
import app.voip.click.VoipActionClickListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem
import app.res.DrawableLoader
import app.eventqueue.LifecycleEventQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import contact.listener.ContactActionListener
import contact.listener.ContactEventListener
import contact.listener.ContactFormListener
import contact.listener.ContactListListener
import contact.listener.ContactSearchListener
import contact.listener.ContactSelectionListener
import contact.listener.ContactStateListener
import contact.listener.ContactUpdateListener
import contact.listener.ContactVisibilityListener
import viewholders.ParticipantListAdapter
import app.callstate.CallMarker
import viewbinding.ChannelCallViewBinding
import viewext.clickWithDebounce
import app.voip5.VoipActionCallback

/**
 * Calling view used for conference calls.
 */
open class VoIPConferenceCallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = DEFAULT_STATE
) : RelativeLayout(context, attrs, defStyleAttr),
    CallingView,
    AmbientListeningViewContract,
    AmbientListeningInCallContract,
    AmbientListeningStateContract,
    AmbientHeaderContract,
    ContactEventListener,
    ContactVisibilityListener,
    ContactSearchListener,
    AmbientHoldContract,
    AmbientDispatcherContract,
    ContactSelectionListener,
    ContactFormListener,
    ContactUpdateListener,
    ContactActionListener,
    ContactListListener,
    AmbientStoppedContract,
    AmbientRingingContract,
    AmbientAudioContract,
    AmbientHangupContract,
    AmbientUiContract,
    AmbientButtonContract,
    AmbientClickContract,
    AmbientVolumeContract,
    AmbientInflateContract,
    ContactStateListener {

    /**
     * Assigned only in attachLayout; reading it before that throws
     * UninitializedPropertyAccessException, so every other method depends on attachLayout having
     * run.
     */
    lateinit var binding: ChannelCallViewBinding

    /**
     * Created lazily by the first onParticipantUpdate call and reused afterwards, so the lifecycle
     * owner passed first is the one the queue stays bound to.
     */
    var eventQueue: LifecycleEventQueue? = null

    /**
     * Optional: onRefresh does nothing while this is null.
     */
    var audioOutputDialogController: AudioOutputDialogController? = null

    /**
     * GONE rather than INVISIBLE takes the icon out of the layout, so neighbouring views can use
     * its space; the click action comes separately from onSelectionChanged.
     */
    override fun setGoToConversationEnabled(isEnabled: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "VoIPConferenceCallView",
                "onGoToConversationChange"
            ), "CONFERENCE_CALL", "isEnabled: $isEnabled"
        )

        binding.goToConversationIcon.visibility = if (isEnabled) VISIBLE else GONE
    }

    /**
     * Only the enabled flag changes here; whether the icon shows as muted is the selected flag set
     * by onBroadcastChanged, so the two are independent.
     */
    override fun onAvailabilityChanged(canMute: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "VoIPConferenceCallView",
                "onMuteEnableChange"
            ), "CONFERENCE_CALL", "canMute: $canMute"
        )

        binding.muteIcon.isEnabled = canMute
    }

    /**
     * Each call replaces the previous click listener, so only the action passed last runs when the
     * conversation icon is tapped.
     */
    override fun onSelectionChanged(action: VoipActionCallback) {
        binding.goToConversationIcon.setOnClickListener { action.invoke() }
    }

    /**
     * Replaces any earlier listener on the dispatcher icon; its visibility is controlled
     * separately by onDispatcherManagerStatusChanges.
     */
    override fun onActionPerformed(action: VoipActionCallback) {
        binding.goToDispatcherIcon.setOnClickListener { action.invoke() }
    }

    /**
     * Maps the current route to an icon and a selected flag; only SPEAKER marks the button
     * selected. A route not listed leaves both the icon and the selection as they were, and
     * lastAudioOutput is not read.
     */
    override fun onFilterChanged(audioOption: AudioOption, lastAudioOutput: Boolean) {
        binding.audioOutput.apply {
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
     * Replaces any earlier listener on the audio output button; enabling it is left to
     * onLoadingChanged.
     */
    override fun onStateUpdated(action: () -> Unit, onChange: (AudioOption) -> Unit) {
        binding.audioOutput.setOnClickListener(
            // Kind 7: the conference view's audio output action (the outputs on offer from
            // action, the chosen one to onChange).
            VoipActionClickListener(action, this, 7, onChange)
        )
    }

    override fun onEvent(action: VoipActionCallback) {
        binding.noiseReductionButton.setOnClickListener { action.invoke() }
    }

    /**
     * The mute icon's tap action; its enabled and selected flags come from onAvailabilityChanged
     * and onBroadcastChanged.
     */
    override fun onCallStateChanged(action: VoipActionCallback) {
        binding.muteIcon.setOnClickListener { action.invoke() }
    }

    /**
     * Visibility only; the dispatcher icon's click action is set through onActionPerformed.
     */
    override fun onDispatcherManagerStatusChanges(isDispatcher: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "VoIPConferenceCallView",
                "onDispatcherManagerStatusChanges"
            ), "CONFERENCE_CALL", "isDispatcher: $isDispatcher"
        )
        binding.goToDispatcherIcon.visibility = if (isDispatcher) VISIBLE else GONE
    }

    /**
     * The form feedback icon runs the given item on tap; whether the icon is enabled comes from
     * setAddParticipantEnabled.
     */
    override fun onFormSubmitted(action: FormItem) {
        binding.formFeedbackIcon.setOnClickListener { action.invoke() }
    }

    override fun onContactsLoaded(action: VoipActionCallback) {
        binding.contactsActionIcon.setOnClickListener { action.invoke() }
    }

    override fun onSearchResults(action: VoipActionCallback) {
        binding.searchIcon.setOnClickListener { action.invoke() }
    }

    /**
     * The video icon's tap action; setOpenVideoStreamEnabled controls whether it is enabled.
     */
    override fun onUpdate(action: VoipActionCallback) {
        binding.videoIcon.setOnClickListener { action.invoke() }
    }

    override fun setOpenVideoStreamEnabled(isEnabled: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "VoIPConferenceCallView",
                "onOpenVideoStreamChanges"
            ), "CONFERENCE_CALL", "isEnabled: $isEnabled"
        )
        binding.videoIcon.isEnabled = isEnabled
    }

    /**
     * The padding goes on the inflated main layout, not on this RelativeLayout, so the call
     * content is inset inside the parent.
     */
    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        binding.mainLayout.setPadding(left, top, right, bottom)
    }

    /**
     * A horizontal, non-reversed manager, so participants scroll sideways in adapter order;
     * calling this again replaces both the manager and the adapter.
     */
    override fun setUpAdapter(adapter: ParticipantListAdapter) {
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.participantList.layoutManager = linearLayoutManager
        binding.participantList.adapter = adapter
    }

    /**
     * Level 0 hides the meter with INVISIBLE, keeping its space so the layout does not shift. Any
     * other value, negative ones included, shows the meter and passes the level on unchanged: 0
     * hides it, 3 shows it at level 3.
     */
    override fun setVoiceVolume(level: Int) {
        if (level == 0)
            binding.voiceVolume.visibility = INVISIBLE
        else {
            binding.voiceVolume.visibility = VISIBLE
            binding.voiceVolume.setVolumeLevel(level)
        }
    }

    /**
     * Left empty: this view never fills a single-callee name view.
     */
    override fun setUpSingleCalleeNameView(
        contact: STWSingleContact?,
        defaultValue: String,
        isCallIn: Boolean
    ) = Unit

    /**
     * Empty, but open, so a subclass can add its own behaviour for a single participant.
     */
    open fun setUpSingleCalleeNameView(
        voipParticipant: VoipParticipant,
        isCallIn: Boolean
    ) = Unit

    /**
     * Starts the dots, writes the caller name, shows the ringing text with no icon and reveals the
     * accept button. callId is not read.
     */
    override fun setViewInRinging(
        callId: String?,
        callerName: String
    ): CallConnectionView {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPConferenceCallView", "setViewInRinging"),
            "CONFERENCE_CALL", "view transferred into ringing state"
        )
        showCallingAnim()
        binding.calleeNameView.updateContactName(callerName)
        val ringingRes = context.getString(2132019473)
        showTimerTextOnCallingView(ringingRes, null)
        binding.acceptCall.visibility = VISIBLE

        return RingingStateListener(this)
    }

    override fun updateCallerInRinging(callerName: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPConferenceCallView", "updateCallerInRinging"),
            "CONFERENCE_CALL", "callerName = $callerName"
        )

        binding.calleeNameView.updateContactName(callerName)
    }

    /**
     * Dims the button first, then restores full opacity when accepting is allowed, so the result
     * is 0.5 when isAcceptDisabled is true and 1 otherwise. Only the alpha changes; the button's
     * enabled flag is left alone.
     */
    override fun onExistOtherOngoingCallChanges(isAcceptDisabled: Boolean) {
        binding.acceptCall.alpha = 0.5f

        if (!isAcceptDisabled)
            binding.acceptCall.alpha = 1f
    }

    override fun attachLayout(viewGroup: ViewGroup): BaseCallback {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPConferenceCallView", "initView"),
            "CONFERENCE_CALL", "inflate the layout"
        )
        // attachToRoot is false so the view can be added explicitly on the next step; calling
        // attachLayout twice would add a second copy and rebind to it.
        val inflatedView = LayoutInflater.from(context).inflate(
            2131558978,
            viewGroup,
            false
        )
        viewGroup.addView(inflatedView)
        // Binding happens after the view is added and before any binding access, which is the
        // first point where the other methods become usable.
        binding = ChannelCallViewBinding.bind(inflatedView)

        // The reject button is shown from the start, unlike accept, which only setViewInRinging
        // reveals.
        binding.rejectCall.visibility = VISIBLE
        // The view itself serves as the callback handed back to the caller.
        return this@VoIPConferenceCallView
    }

    override fun setNetworkQualityLevel(qualityLevel: Int) {
        binding.networkQualityIndicatorView.setQualityLevel(qualityLevel)
    }

    /**
     * true shows the quality indicator; false hides it with INVISIBLE, keeping its space.
     */
    override fun onNetworkAvailabilityChanges(isConnecting: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "VoIPConferenceCallView",
                "onNetworkAvailabilityChanges"
            ), "CONFERENCE_CALL", "isConnecting: $isConnecting"
        )
        binding.networkQualityIndicatorView.visibility = if (isConnecting) VISIBLE else INVISIBLE
    }

    /**
     * The icon and the selected flag follow the same value, so they stay in step.
     */
    override fun setNoiseReductionEnabled(isNoiseAudioReductionEnabled: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "VoIPConferenceCallView",
                "onNoiseReductionChange",
            ), "CONFERENCE_CALL", "isNoiseAudioReductionEnabled: $isNoiseAudioReductionEnabled"
        )
        binding.noiseReductionButton.setImageResource(
            if (isNoiseAudioReductionEnabled) 2131231584
            else 2131231583
        )
        binding.noiseReductionButton.isSelected = isNoiseAudioReductionEnabled
    }

    /**
     * Same dots animation as ringing, but with a different status text; the accept button is not
     * touched here and facial is not read.
     */
    override fun setViewInCalling(facial: Boolean): CallConnectionView {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPConferenceCallView", "setViewInCalling"),
            "CONFERENCE_CALL", "view transferred into calling state"
        )
        showCallingAnim()

        val callingRes = context.getString(2132019465)
        showTimerTextOnCallingView(callingRes, null)

        return CallingStateListener(this)
    }

    /**
     * Leaving the dialling states: the dots stop, the message line shows the connected text and
     * the name line is cleared.
     */
    override fun setViewInInCall(facial: Boolean): CallStateCallback {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPConferenceCallView", "setViewInInCall"),
            "CONFERENCE_CALL", "view transferred into inCall state"
        )
        hideCallingAnim()

        val connectedStr = context.getString(2132017430)
        binding.calleeNameView.updateMessageInfo(connectedStr)
        binding.calleeNameView.updateContactName("")

        // An empty text with the timer drawable leaves the icon shown until setDuration supplies
        // the elapsed time.
        showTimerTextOnCallingView(
            "",
            DrawableLoader.getDrawable(context, 2131231259)
        )
        // Accept is hidden once connected, so a later onExistOtherOngoingCallChanges only changes
        // the alpha of a hidden button.
        binding.acceptCall.visibility = GONE

        return InCallStateListener(this)
    }

    /**
     * Each branch picks the status text for the timer, after which the shared teardown below runs
     * for every cause. errorMsg is assigned and read only inside the branches that show it.
     */
    override fun setViewInOnStopped(callEndCause: Int) {
        val errorMsg: String
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPConferenceCallView", "setViewInOnStopped"),
            "CONFERENCE_CALL", "view transferred into onStopped state reason: $callEndCause"
        )

        // callEndCause is the numeric end call reason
        when (callEndCause) {
            4 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPConferenceCallView", "setViewInOnStopped"),
                    "CONFERENCE_CALL", "end call reason: BUSY"
                )
                errorMsg = context.getString(2132019469)
                showTimerTextOnCallingView(errorMsg, null)
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPConferenceCallView", "setViewInOnStopped"),
                    "CONFERENCE_CALL", "end call reason: UNANSWERING"
                )
                errorMsg = context.getString(2132019475)
                showTimerTextOnCallingView(errorMsg, null)
            }
            3 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPConferenceCallView", "setViewInOnStopped"),
                    "CONFERENCE_CALL", "end call reason: DECLINED"
                )
                errorMsg = context.getString(2132019470)
                showTimerTextOnCallingView(errorMsg, null)
            }
            9 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPConferenceCallView", "setViewInOnStopped"),
                    "CONFERENCE_CALL", "end call reason: END_CALL_STATUS_SUCCESS"
                )
                errorMsg = context.getString(2132019410)
                showTimerTextOnCallingView(errorMsg, null)
            }
            -1,
            1,
            5 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPConferenceCallView", "setViewInOnStopped"),
                    "CONFERENCE_CALL", "end call reason: UNKNOWN_SUBSCRIBER"
                )
                errorMsg = context.getString(2132019410)
                showTimerTextOnCallingView(errorMsg, null)
            }
            8 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPConferenceCallView", "setViewInOnStopped"),
                    "CONFERENCE_CALL", "end call reason: NO_NETWORK"
                )
                // Two strings joined with no separator; for cause 8 the timer shows the first text
                // immediately followed by the second, with no icon.
                errorMsg =
                    context.getString(2132019410) + context.getString(2132019393)
                showTimerTextOnCallingView(errorMsg, null)
            }
            // Causes 6 and 7 only log, so the timer keeps whatever it showed before, for example
            // the last duration with its icon.
            6,
            7 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPConferenceCallView", "setViewInOnStopped"),
                    "CONFERENCE_CALL", "end call reason: CUG_DENIED"
                )
            }
            11 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPConferenceCallView", "setViewInOnStopped"),
                    "CONFERENCE_CALL", "end call reason: UNKNOWN_SESSION_ID"
                )
                showTimerTextOnCallingView(context.getString(2132019410), null)
            }
            else -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPConferenceCallView", "setViewInOnStopped"),
                    "CONFERENCE_CALL", "end call reason: other reason"
                )
                // Any cause not listed clears the text and the icon.
                showTimerTextOnCallingView("", null) // hide error message in all other reasons
            }
        }

        // Runs for every cause: stop the dots, hide the name and accept button, and disable
        // search, conversation and reject. Reject is enabled again only by handleRejectState.
        hideCallingAnim()
        binding.calleeNameView.visibility = GONE
        binding.acceptCall.visibility = GONE
        binding.searchIcon.isEnabled = false
        binding.goToConversationIcon.isEnabled = false
        binding.rejectCall.isEnabled = false
    }

    /**
     * Clears the message line and shows the given text in the name slot instead.
     */
    override fun showInstantUpdate(contactMessage: String) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("VoIPConferenceCallView", "instantUpdate"),
            "CONFERENCE_CALL", "data: , $contactMessage"
        )
        binding.calleeNameView.updateMessageInfo("")
        binding.calleeNameView.updateContactName(contactMessage)
    }

    override fun setUpSingleCalleeView(singleContact: STWSingleContact?) {
    }

    /**
     * The drawable goes in the end slot (right in left-to-right layouts, left in right-to-left),
     * and null removes any icon. Text and icon are always set together, so each call replaces
     * both.
     */
    fun showTimerTextOnCallingView(text: String, compoundDrawables: Drawable?) {
        binding.timer.text = text
        binding.timer.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            compoundDrawables,
            null
        )
    }

    /**
     * A blank time such as "" or "  " shows no icon; "01:23" shows that text with the timer icon.
     * The drawable is loaded on every call, even when it is not used.
     */
    override fun setDuration(time: String) {
        val drawable = DrawableLoader.getDrawable(context, 2131231259)
        showTimerTextOnCallingView(
            time,
            if (time.isBlank()) null else drawable
        )
    }

    /**
     * The only method that re-enables reject after setViewInOnStopped has disabled it.
     */
    override fun handleRejectState() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPConferenceCallView", "handleRejectState"),
            "CONFERENCE_CALL", "reject button of conference call is enabled = true"
        )
        binding.rejectCall.isEnabled = true
    }

    /**
     * Enables the accept button but does not change its visibility or alpha.
     */
    override fun onAcceptHandled() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPConferenceCallView", "handleAcceptState"),
            "CONFERENCE_CALL", "accept button of conference call is enabled = true"
        )
        binding.acceptCall.isEnabled = true
    }

    /**
     * The stored action replaces any earlier one, and taps go through clickWithDebounce rather
     * than a plain listener.
     */
    override fun setRejectClickListener(action: VoipActionCallback) {
        binding.rejectCall.clickWithDebounce { action() }
    }

    override fun setAcceptListener(action: () -> Unit) {
        binding.acceptCall.clickWithDebounce { action() }
    }

    /**
     * The form feedback icon follows the add-participant permission.
     */
    override fun setAddParticipantEnabled(enabled: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "VoIPConferenceCallView",
                "onAddParticipantStateChanges"
            ), "CONFERENCE_CALL", "isAllowed: $enabled"
        )
        binding.formFeedbackIcon.isEnabled = enabled
    }

    /**
     * Enabled state only; the tap action comes from onStateUpdated.
     */
    override fun onLoadingChanged(canChangeAudioOutput: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "VoIPConferenceCallView",
                "onAudioOutputEnableChanges"
            ), "CONFERENCE_CALL", "canChangeAudioOutput: $canChangeAudioOutput"
        )
        binding.audioOutput.isEnabled = canChangeAudioOutput
    }

    override fun setContactsEnabled(canManageContacts: Boolean) {
        binding.contactsActionIcon.isEnabled = canManageContacts
    }

    /**
     * Selected marks the muted look; whether the icon can be tapped is onAvailabilityChanged's
     * job.
     */
    override fun onBroadcastChanged(muted: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "VoIPConferenceCallView",
                "onMuteChange"
            ), "CONFERENCE_CALL", "isMute: $muted"
        )
        binding.muteIcon.isSelected = muted
    }

    /**
     * Dismisses the audio output dialog when a controller has been set.
     */
    override fun onRefresh() {
        audioOutputDialogController?.dismiss()
    }

    /**
     * Made visible before the animation starts; hideCallingAnim does the reverse, stopping it
     * before hiding.
     */
    fun showCallingAnim() {
        binding.animatedDots.visibility = VISIBLE
        binding.animatedDots.startDotsAnimation()
    }

    fun hideCallingAnim() {
        binding.animatedDots.stopDotsAnimation()
        binding.animatedDots.visibility = GONE
    }

    /**
     * Shows the reconnection banner with its two labels and turns on the loading image.
     */
    fun showAutoReco() {
        binding.autoReco.apply {
            visibility = VISIBLE
            setAutoReconnexionLabels(
                resources.getString(2132019400),
                resources.getString(2132019404)
            )
            setVisibilityImageLoading(true)
        }
    }

    /**
     * Only hides the banner; the labels and the loading-image flag stay as showAutoReco left them.
     */
    fun hideAutoReco() {
        binding.autoReco.apply {
            visibility = View.GONE
        }
    }

    override fun onParticipantUpdate(
        voIPUiEvents: CallMarker,
        lifecycleOwner: LifecycleOwner
    ) {
        // Dispatchers.Main.immediate runs queued work straight away when already on the main
        // thread instead of posting it.
        if (eventQueue == null) {
            eventQueue = LifecycleEventQueue(
                scope = CoroutineScope(Dispatchers.Main.immediate),
                lifecycleOwner = lifecycleOwner,
                handler = {},
                onIdle = {}
            )
        }
        // Every update is enqueued, with null as the second argument, on the queue created the
        // first time.
        eventQueue?.enqueue(voIPUiEvents, null)
    }

    companion object {
        /**
         * 0 as the default style attribute means no theme style attribute is applied when none is
         * given.
         */
        const val DEFAULT_STATE: Int = 0
    }
}
