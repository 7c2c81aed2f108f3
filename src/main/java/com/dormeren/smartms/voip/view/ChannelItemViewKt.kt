/*
 * Renders one voice channel as a list row and keeps it in step with that channel's call, floor
 * (push-to-talk) and participant state. setChannelItem stores the channel and resolves its
 * VoipChannelItemUIFlow through getChannelConnectedUIFlow, then runs initNotConnectedChannel and
 * initConnectedChannel; their opposite guards on isChannelActive mean only one of them changes the
 * layout. onAttachedToWindow starts lifecycle-bound collectors on the flow's state. Their jobs go
 * into jobList, and cancelJobs drops them on detach or before the next attach. The floor-event
 * handlers store the label they apply as onDefaultBehavior and hand the same lambda to the event
 * queue as onIdle. setInfoText and the queue can then restore that label after a participant
 * message has replaced it. getChannelConnectedUIFlow must be set before setChannelItem, and
 * stwVoipChannel must be set before any method that reads it.
 */
package com.dormeren.smartms.voip.view

import app.ptt3.PttState
import com.dormeren.smartms.R

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.config3.displayContact
import app.resources.ColorResolver
import app.callstate.CallState
import app.callstate.Calling
import app.callstate.InCall
import app.callstate.Ringing2
import app.callstate.Stopped
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.ui.view.SwitchResponseToggleListener
import com.dormeren.smartms.ui.view.ToggleStateWithTouchedListener
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.voip.util.ScreenOrientationManager
import databinding.ChannelItemViewBinding
import dialogs.DialogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import viewholders.ParticipantState as ParticipantStatus
import app.process.util.ProcessQueryHelper
import app.callstate.Dialed
import app.callstate.Failed
import app.callstate.FloorDeniedPttState
import app.callstate.FloorGrantedPttState
import app.callstate.FloorIdlePttState
import app.callstate.FloorOwnerUpdatedPttState
import app.callstate.FloorReleasePttState
import app.callstate.FloorTakenPttState
import app.callstate.Joined
import app.callstate.Left
import app.callstate.Muted
import app.callstate.ParticipantConnected
import app.callstate.CallMarker as ParticipantUiEvent
import app.callstate.ParticipantEvent
import app.callstate.Rejected
import app.callstate.Signal
import app.callstate.Unmuted
import app.eventqueue.LifecycleEventQueue as UiUpdaterDelegate
import app.util.DateUtils2

/**
 * The optional attrs lets the row be inflated from XML as well as built in code. The row only
 * shows content once setChannelItem has been called.
 */
class ChannelItemViewKt constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * attachToRoot is true, so the inflated children become children of this LinearLayout rather
     * than a separate root.
     */
    val binding = ChannelItemViewBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Reading this before setChannelItem throws UninitializedPropertyAccessException.
     * onAttachedToWindow checks isInitialized for that reason, but most public methods do not.
     */
    lateinit var stwVoipChannel: STWVoipChannel

    /**
     * All reads go through ?. and compare with == true or == false, so a null flow counts as
     * neither true nor false. For example, a "== false" emergency check is skipped when the flow
     * is null.
     */
    var voipChannelItemUIFlow: VoipChannelItemUIFlow? = null
    /**
     * Kept current by the isMultipleChannel collector started in onAttachedToWindow. Updating it
     * does not redraw the row; the next init or handler call picks it up.
     */
    var multiChannelsAllowed: Boolean = false
    /**
     * Called only for user-touched toggles, with the channel, the new checked state and the
     * switch's callback so the caller can answer the switch.
     */
    private var toggleChannelButtonClick: ((STWVoipChannel, Boolean, ConfirmationCallback) -> Unit)? = null
    var emergencyCallButtonClick: ((STWVoipChannel) -> Unit)? = null
    /**
     * Channel ids bound to the two hardware PTT keys. handleAinaPttButtons compares them with the
     * channel session id as a string, and null or empty never matches.
     */
    private var configuredPTT1: String? = ""
    private var configuredPTT2: String? = ""

    /**
     * The label renderer last installed by a floor event or by setPreviewsFloorOwnerInfo.
     * setInfoText runs it after writing the default text, so an event-specific label wins over the
     * plain prompt.
     */
    private var onDefaultBehavior: (() -> Unit)? = null
    /**
     * Looked up at construction, when the view usually has no parent yet, so it may start as null.
     * onAttachedToWindow looks it up again. The coroutine-based updates do nothing while it is
     * null.
     */
    var lifecycleOwner: LifecycleOwner? = findViewTreeLifecycleOwner()
    /**
     * Factory from channel to its UI flow. setChannelItem calls it once per bind, so a later
     * change to the factory only affects later binds.
     */
    var getChannelConnectedUIFlow: ((STWVoipChannel) -> VoipChannelItemUIFlow?)? = null
    /**
     * Created on the first onDelayedUpdate call. Floor handlers also assign its onIdle so the
     * queue can restore the current label.
     */
    var infoUpdaterDelegate: UiUpdaterDelegate? = null

    /**
     * Holds the jobs started by this class's repeatOnLifecycle. cancelJobs replaces the list with
     * a new one, so finished or cancelled jobs do not pile up across attaches.
     */
    private var jobList: MutableList<Job?> = mutableListOf()

    /**
     * touched separates a user flip from a programmatic setChecked. Only a user flip reaches
     * toggleChannelButtonClick; a programmatic change just redraws from the channel's current
     * state.
     */
    private val mOnToggleChangeStateWithTouchedListener = object : ToggleStateWithTouchedListener {
        override fun onToggleChangeStateWithTouched(checked: Boolean, touched: Boolean, toggleCallBack: SwitchResponseToggleListener) {
            if (touched) {
                LOGGER.d(
                    Pair.create(CLASS_NAME, "mSessionUpdateListener"),
                    TAG,
                    "isVisitor  = ${stwVoipChannel.isVisitorChannel} / sessionId =  ${stwVoipChannel.channelSessionId}"
                )
                // The connecting layout is drawn before the caller is told, so the row reacts at
                // once even if the caller's answer is slow. initChannelStarted itself does nothing
                // outside multi-channel mode.
                if (checked) {
                    initChannelStarted()
                }
                toggleChannelButtonClick?.invoke(
                    stwVoipChannel,
                    checked,
                    toggleCallBack
                )
            } else {
                // Redraws from the stored channel rather than from the switch value. An inactive
                // channel whose switch was set to unchecked is left as it is.
                if (stwVoipChannel.isChannelActive) {
                    initConnectedChannel()
                } else {
                    if (checked) {
                        initNotConnectedChannel()
                    }
                }
            }
        }
    }

    /**
     * Only live jobs are cancelled; null or completed entries are skipped before the list is
     * replaced.
     */
    private fun cancelJobs() {
        jobList.forEach { if (it != null && it.isActive) it.cancel() }
        jobList = mutableListOf()
    }

    /**
     * For each floor event this builds a label lambda, runs it at once, and stores it both as
     * onDefaultBehavior and as the queue's onIdle. Floor states other than these, apart from
     * Unmuted, fall through the when and change nothing. toDelay is true when the call comes from
     * the queued (delayed) path.
     */
    private fun changeLabelWithPttEvent(
        pttUiEvents: Signal,
        toDelay: Boolean,
        contactTalking: STWSingleContact? = null
    ) {
        when (pttUiEvents) {
            is FloorDeniedPttState -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "changeLabelWithPttEvent"),
                    TAG,
                    "update floor denied denyReason ${pttUiEvents.denyReason}"
                )
                // A denied floor only changes the label during an emergency and on the direct path
                // (toDelay false). A null action mode or a non-emergency channel leaves the text
                // and the stored default untouched.
                pttUiEvents.pttActionMode?.let { actionMode ->
                    if (voipChannelItemUIFlow?.isEmergency?.value == true && !toDelay) {
                        onDefaultBehavior = {
                            val additionalInfo = if (voipChannelItemUIFlow?.isEmergency?.value == true) {
                                resources.getString(R.string.alert_ongoing)
                            } else {
                                null
                            }
                            updateWithButtonAction(
                                actionMode,
                                pttUiEvents.isPrearrangedGroupDenyTransmission,
                                additionalInfo
                            )
                        }
                        onDefaultBehavior?.invoke()
                        infoUpdaterDelegate?.onIdle = onDefaultBehavior
                    }
                }
            }

            is FloorGrantedPttState -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "changeLabelWithPttEvent"),
                    TAG,
                    "update floor granted ${pttUiEvents.isRevoked}"
                )
                // Example: isRevoked true shows floor_granted_by_priority. Otherwise action mode 2
                // gives your_door_text_red and any other value, null included, gives
                // you_have_the_door, through getUserTalkInfo.
                onDefaultBehavior = {
                    if (pttUiEvents.isRevoked == true) {
                        binding.tvSessionContactsInfo.text = context.getString(R.string.floor_granted_by_priority)
                    } else {
                        binding.tvSessionContactsInfo.text = getUserTalkInfo(pttUiEvents.pttActionMode)
                    }
                }
                onDefaultBehavior?.invoke()
                infoUpdaterDelegate?.onIdle = onDefaultBehavior
            }

            is FloorIdlePttState -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "changeLabelWithPttEvent"),
                    TAG,
                    "update floor idle"
                )
                // With an action mode, the label is the optional alert prefix plus the button
                // message from updateWithButtonAction. Without one it falls back to
                // getPttButtonInfo. The row's priority level is shown again after either case.
                onDefaultBehavior = {
                    pttUiEvents.pttActionMode?.let {
                        // This prefix ends with a space, so the alert text and the button message
                        // do not run together.
                        val additionalInfo = if (voipChannelItemUIFlow?.isEmergency?.value == true) {
                            "${resources.getString(R.string.alert_ongoing)} "
                        } else {
                            null
                        }
                        updateWithButtonAction(
                            it,
                            pttUiEvents.isPrearrangedGroupDenyTransmission,
                            additionalInfo
                        )
                    } ?: run { binding.tvSessionContactsInfo.text = getPttButtonInfo() }
                    binding.tvSessionContactsInfo.visibility = View.VISIBLE
                    stwVoipChannel.channelPriorityLevel?.let {
                        displayPriorityLevel(it.toInt())
                    }
                }
                onDefaultBehavior?.invoke()
                infoUpdaterDelegate?.onIdle = onDefaultBehavior

            }

            is FloorTakenPttState -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "changeLabelWithPttEvent"),
                    TAG,
                    " floor taken by  ${pttUiEvents.floorOwner?.displayName} - isRevoked = ${pttUiEvents.isRevoked}"
                )
                // The owner name falls back to the raw identifier. For example, owner "Ann" with
                // isRevoked false becomes "Ann " followed by floor_text. Only a revoked floor uses
                // floor_taken_by_priority.
                onDefaultBehavior = {
                    val floorOwnerName = pttUiEvents.floorOwner?.displayName ?: pttUiEvents.identifier
                    binding.tvSessionContactsInfo.text = if (pttUiEvents.isRevoked == true) {
                        floorOwnerName + " " + context.getString(R.string.floor_taken_by_priority)
                    } else {
                        floorOwnerName + " " + context.getString(R.string.floor_text)
                    }
                    binding.tvSessionTimeTaken.visibility = View.GONE
                    if (voipChannelItemUIFlow?.isEmergency?.value == false) {
                        displayChannelItemViewWithHigherPriority(true)
                    }

                    binding.channelItemIconContactTalking.visibility = View.VISIBLE
                    binding.tvPriorityLevel.visibility = View.GONE

                    if (pttUiEvents.floorOwner?.displayName.isNullOrEmpty()) {
                        binding.channelItemIconContactTalking.setImageResource(R.drawable.ic_contact_avatar100dp)
                    } else {
                        contactTalking?.let {
                            binding.channelItemIconContactTalking.displayContact(it)
                        } ?: kotlin.run {
                            binding.channelItemIconContactTalking.setImageResource(R.drawable.ic_baseline_messenger_outline_24)
                        }
                    }
                }
                onDefaultBehavior?.invoke()
                infoUpdaterDelegate?.onIdle = onDefaultBehavior
            }

            is FloorOwnerUpdatedPttState -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "changeLabelWithPttEvent"),
                    TAG,
                    " floor taken (updated) by  ${pttUiEvents.floorOwnerName} - isRevoked = ${pttUiEvents.isRevoked}"
                )
                // The name comes straight from floorOwnerName, with no identifier fallback. This
                // branch only rewrites the text; it leaves avatar, background and priority views
                // as they are.
                onDefaultBehavior = {
                    val floorOwnerName = pttUiEvents.floorOwnerName
                    binding.tvSessionContactsInfo.text = if (pttUiEvents.isRevoked) {
                        floorOwnerName + " " + context.getString(R.string.floor_taken_by_priority)
                    } else {
                        floorOwnerName + " " + context.getString(R.string.floor_text)
                    }
                }
                onDefaultBehavior?.invoke()
                infoUpdaterDelegate?.onIdle = onDefaultBehavior
            }

            is FloorReleasePttState -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "changeLabelWithPttEvent"),
                    TAG,
                    "update floor released"
                )
                // The button message is restored only when the event has an action mode. The
                // background is reset to the normal look in every case.
                onDefaultBehavior = {
                    pttUiEvents.pttActionMode?.let {
                        val additionalInfo = if (voipChannelItemUIFlow?.isEmergency?.value == true) {
                            // The trailing space keeps the alert prefix separate from the message
                            // that follows it.
                            resources.getString(R.string.alert_ongoing) + " "
                        } else {
                            null
                        }
                        updateWithButtonAction(
                            it,
                            pttUiEvents.isPrearrangedGroupDenyTransmission,
                            additionalInfo
                        )
                    }
                    displayChannelItemViewWithHigherPriority(false)
                }
                onDefaultBehavior?.invoke()
                infoUpdaterDelegate?.onIdle = onDefaultBehavior
            }
            is Unmuted -> {
                // Unmuted is only logged here; the label stays whatever the previous floor event
                // set.
                LOGGER.i(
                    Pair.create(CLASS_NAME, "changeLabelWithPttEvent"),
                    TAG,
                    "update floor pending"
                )
            }
        }
    }

//region views display functions

    private fun displayChannelItemViewWithHigherPriority(highPriority: Boolean) {
        // true gives the higher-priority background, with a separate drawable when direct mode is
        // active, and white text. false gives the working background and the theme's primary
        // light/dark text colors. Text colors come from theme attributes, with the listed colors
        // used as fallbacks.
        LOGGER.d(
            Pair.create(CLASS_NAME, "displayChannelItemViewWithHigherPriority"),
            TAG,
            "highPriority : $highPriority"
        )
        if (highPriority) {
            if (voipChannelItemUIFlow?.isDirectModeActive?.value == true) {
                binding.layoutChannel.setBackgroundResource(R.drawable.bg_item_higher_priority_woking_direct_mode)
            } else {
                binding.layoutChannel.setBackgroundResource(R.drawable.bg_item_higher_priority)
            }
            // Both arguments resolve to white here, so the channel name and the secondary texts
            // match on the higher-priority background.
            refreshTextsViewColor(
                ProcessQueryHelper.resolveThemeColor(
                    context,
                    R.attr.colorWhite,
                    R.color.material_white_1000
                ),
                ProcessQueryHelper.resolveThemeColor(
                    context,
                    R.attr.colorWhite,
                    R.color.material_white_1000
                )
            )
            binding.tvSessionContactsInfo.setTextColor(
                ProcessQueryHelper.resolveThemeColor(
                    context,
                    R.attr.colorWhite,
                    R.color.material_white_1000
                )
            )
        } else {
            // The false branch does not check direct mode; it always uses the working-direct-mode
            // drawable.
            binding.layoutChannel.setBackgroundResource(R.drawable.bg_item_working_direct_mode)
            refreshTextsViewColor(
                ProcessQueryHelper.resolveThemeColor(
                    context,
                    R.attr.colorPrimaryLight,
                    R.color.material_blue_grey_300
                ),
                ProcessQueryHelper.resolveThemeColor(
                    context,
                    R.attr.colorPrimaryDark,
                    R.color.background_registered_primary_dark
                )
            )
        }
    }

    private fun displayPriorityLevel(priority: Int) {
        // Example: priority 3 with multiple channels allowed shows channel_priority_level filled
        // with "3". Priority 0, or single-channel mode, hides the view.
        when {
            priority == 0 || !multiChannelsAllowed -> binding.tvPriorityLevel.visibility = View.GONE
            else -> {
                binding.tvPriorityLevel.text = resources.getString(
                    R.string.channel_priority_level, priority.toString()
                )
                binding.tvPriorityLevel.visibility = View.VISIBLE
            }
        }
    }

//endregion

    //region label text update methods
    private fun getActionButtonMessage(actionMode: Int): String {
        // Action mode 2 selects start_alert. Every other value, including 0 and negative numbers,
        // selects the press-to-talk prompt.
        LOGGER.i(Pair.create(CLASS_NAME, "getActionButtonMessage"), TAG, "actionMode $actionMode")
        return when (actionMode) {
            2 -> context.getString(R.string.start_alert)
            else -> context.getString(R.string.base_ptt_screen_press_to_talk_label)
        }
    }

    private fun getPttButtonInfo(): String {
        // The mode is read from the current pttCallInfo priority. A null anywhere in that chain
        // gives the press-to-talk prompt.
        val actualMode = voipChannelItemUIFlow?.pttUiData?.value?.pttCallInfo?.priority
        LOGGER.d(Pair.create(CLASS_NAME, "getPttButtonInfo"), TAG, "actualMode : $actualMode")
        return when (actualMode) {
            2 -> context.getString(R.string.start_alert)
            else -> context.getString(R.string.base_ptt_screen_press_to_talk_label)
        }
    }

    private fun getUserTalkInfo(actualMode: Int?): String {
        // Used only for the granted, non-revoked label. Mode 2 picks your_door_text_red; anything
        // else, null included, picks you_have_the_door.
        return when (actualMode) {
            2 -> context.getString(R.string.your_door_text_red)
            else -> context.getString(R.string.you_have_the_door)
        }
    }

    fun handleAinaPttButtons(groupId: String) {
        // In single-channel mode the hardware-key badge stays hidden whatever keys are configured.
        if (multiChannelsAllowed) {
            // PTT1 is checked first, so if both keys point at the same group the badge reads ptt1.
            // A null or empty configured id never matches.
            if (!configuredPTT1.isNullOrEmpty() && configuredPTT1 == groupId) {
                binding.btnAinaPtt.visibility = VISIBLE
                binding.btnAinaPtt.setText(R.string.ptt1)
            } else if (!configuredPTT2.isNullOrEmpty() && configuredPTT2 == groupId) {
                binding.btnAinaPtt.visibility = VISIBLE
                binding.btnAinaPtt.setText(R.string.ptt2)
            } else
                binding.btnAinaPtt.visibility = GONE
        } else {
            binding.btnAinaPtt.visibility = GONE
        }
    }

    fun handleSessionEvent(sessionUiEvent: CallState) {
        // Calling shows the connecting layout, InCall the connected layout plus its reconnecting
        // and hold overlays, and Stopped the offline layout. Any other call state only gets
        // logged.
        LOGGER.i(
            Pair.create(CLASS_NAME, "handleSessionEvent"),
            TAG,
            "sessionUiEvent $sessionUiEvent"
        )
        when (sessionUiEvent) {
            is Calling -> initChannelStarted()
            is InCall -> {
                // The connected layout is rebuilt first, and the reconnecting overlay is applied
                // on top of it afterwards.
                initConnectedChannel()
                setSessionReconnecting(sessionUiEvent.reconnecting)
                // While reconnecting, the row drops the higher-priority look and
                // ScreenOrientationManager.unlockScreen is called, the same call made on Stopped.
                if (sessionUiEvent.reconnecting) {
                    displayChannelItemViewWithHigherPriority(false)
                    ScreenOrientationManager.unlockScreen()
                } else
                    binding.layoutReconnecting.visibility = View.GONE

                // On hold, the hold label replaces the floor text and the talking-contact avatar
                // is hidden. Otherwise setInfoText picks the label from current flow values.
                if (sessionUiEvent.onHold == true) {
                    binding.tvSessionContactsInfo.text = context.getString(R.string.call_on_hold_label)
                    binding.channelItemIconContactTalking.visibility = View.GONE
                    displayChannelItemViewWithHigherPriority(false)
                } else {
                    setInfoText()
                    displayChannelItemViewWithHigherPriority(false)
                }

            }
            is Stopped -> {
                initNotConnectedChannel()
                ScreenOrientationManager.unlockScreen()
            }
        }
    }

//endregion

    private fun handleToggleBtn(checked: Boolean) {
        // The checked state is set before visibility changes. Auto-connect channels in
        // multi-channel mode get INVISIBLE rather than GONE, so the switch and label keep their
        // space in the layout.
        binding.stwSwitch.isChecked = checked
        if (stwVoipChannel.isChannelAutoConnection && multiChannelsAllowed) {
            binding.stwSwitch.visibility = INVISIBLE
            binding.label.visibility = INVISIBLE
        } else {
            // During an emergency the switch shows only in single-channel mode. The stop-alert
            // button is hidden only on the non-emergency path, so this method leaves it as it is
            // during an emergency.
            if (voipChannelItemUIFlow?.isEmergency?.value == true)
                binding.stwSwitch.visibility = if (!multiChannelsAllowed) VISIBLE else GONE
            else {
                binding.stwSwitch.visibility = VISIBLE
                binding.btnStopAlert.visibility = GONE
            }
            binding.label.visibility = VISIBLE
        }
    }

    private fun initConnectedChannelForNotMultipleChannel() {
        // This layout is only for single-channel mode. In multi-channel mode it returns at once
        // and the caller's full connected layout applies.
        if (multiChannelsAllowed) {
            return
        }
        // The switch is on but the layout otherwise looks offline, with the push button, floor
        // text, reconnecting overlay and conference header hidden. The last-activation line is
        // shown instead.
        handleToggleBtn(true)
        binding.btnPtt.visibility = GONE
        binding.tvSessionContactsInfo.visibility = GONE
        binding.layoutReconnecting.visibility = GONE
        binding.channelItemIconContactTalking.visibility = GONE
        binding.tvSessionTimeTaken.visibility = GONE
        binding.conferenceHeader.visibility = GONE
        binding.layoutOffline.visibility = VISIBLE
        binding.tvConnectedChannelName.text = stwVoipChannel.channelDisplayName
        binding.ivLinkedChannel.visibility = if (stwVoipChannel.isLinkedChannel) VISIBLE else GONE
        binding.ivSessionImageStatus.setImageResource(R.drawable.ic_contact_avatar100dp)
        binding.tvChannelLastOnChatTimeOrContactNumber.visibility = VISIBLE
        lifecycleOwner?.let { lifecycleOwner ->
            lifecycleOwner.lifecycleScope.launch {
                // The formatted end date is fetched inside a lifecycleScope coroutine. A null or
                // empty result keeps whatever text the view already had, and nothing runs when
                // there is no lifecycle owner.
                voipChannelItemUIFlow?.lastActivationEndDateFormatted?.invoke()?.let { endDateFormatted ->
                    if (endDateFormatted.isNotEmpty())
                        binding.tvChannelLastOnChatTimeOrContactNumber.text = endDateFormatted
                }
            }
        }
        binding.tvPriorityLevel.visibility = View.GONE
    }

    private fun initEvents() {
        // initEvents runs again on every setChannelItem, so these listeners read the channel bound
        // at the time of the click, not at registration.
        binding.stwSwitch.setOnCheckedChangeWithTouchedListener(
            mOnToggleChangeStateWithTouchedListener
        )

        binding.btnStopAlert.setOnClickListener {
            // The stop-alert button opens a confirm dialog. Confirming calls
            // emergencyCallButtonClick with the current channel, and cancelling only dismisses the
            // dialog.
            DialogHelper.showConfirmDialog(
                context,
                context.resources.getString(R.string.stop_alert),
                context.resources.getString(R.string.stop_alert_message),
                R.string.button_stop,
                R.string.settings_dialog_cancel,
                0,
                false,
                DialogInterface.OnClickListener { _, _ ->
                    LOGGER.d(
                        Pair.create(CLASS_NAME, "init event"),
                        TAG,
                        "mEndEmergencyCallButton is clicked : stop alert on channel"
                    )
                    emergencyCallButtonClick?.invoke(stwVoipChannel)
                },
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }
            )
        }
    }

    fun initPushButtonUI() {
        // Only an active channel gets the push button. Without a UI flow the button is made
        // visible but not initialised.
        if (stwVoipChannel.isChannelActive) {
            binding.btnPtt.visibility = VISIBLE
            LOGGER.d(
                Pair.create(CLASS_NAME, "handlePushButtonUI"),
                TAG,
                "voipChannelItemUIFlow = $voipChannelItemUIFlow"
            )
            voipChannelItemUIFlow?.let {
                // The button gets the current PTT data snapshot and the lifecycle owner. A null
                // owner is passed through as is.
                binding.btnPtt.initialize(
                    it.pttUiData?.value,
                    lifecycleOwner
                )
                // The touch and instant-replay listeners are only wired when both callbacks exist.
                // With one missing, the button keeps whatever listeners it had.
                if (it.onTouch != null && it.onClickInstantReplay != null) {
                    binding.btnPtt.setUpListeners(it.onClickInstantReplay, it.onTouch)
                }
            }
        } else {
            binding.ivSessionImageStatus.setImageResource(R.drawable.ic_contact_avatar100dp)
            binding.btnPtt.visibility = GONE
        }
    }

    fun onDelayedUpdate(voIPUiEvents: ParticipantUiEvent, lifecycleOwner: LifecycleOwner) {
        // Participant and denied-floor updates go through the queue so that transient messages can
        // show before the stored default label comes back.
        LOGGER.d(
            Pair.create(CLASS_NAME, "onParticipantUpdate"),
            TAG,
            "participantUiStatEvent,$voIPUiEvents"
        )
        // The first call creates the queue on Main.immediate with the given lifecycle owner. Later
        // calls reuse it even if another owner is passed. Participant events go to
        // onParticipantEventChanges. Of the floor signals, only a denied floor is forwarded, as a
        // delayed onPushToTalkEventChanges. The idle callback reads onDefaultBehavior when it
        // fires, so it runs whatever label is current at that time.
        if (infoUpdaterDelegate == null) {
            infoUpdaterDelegate = UiUpdaterDelegate(
                CoroutineScope(Dispatchers.Main.immediate),
                lifecycleOwner,
                { event: ParticipantUiEvent ->
                    when (event) {
                        is ParticipantEvent -> onParticipantEventChanges(event)
                        is Signal -> {
                            if (event is FloorDeniedPttState) {
                                onPushToTalkEventChanges(event, true)
                            }
                        }
                    }
                },
                { onDefaultBehavior?.invoke() }
            )
        } else if (voIPUiEvents is FloorDeniedPttState) {
            // On later calls a denied floor also goes straight to changeLabelWithPttEvent with
            // toDelay true, before being queued.
            changeLabelWithPttEvent(voIPUiEvents, true, null)
        }
        // The queue receives the event together with onDefaultBehavior as it stands at this
        // moment.
        infoUpdaterDelegate?.enqueue(voIPUiEvents, onDefaultBehavior)
    }

    private fun onParticipantEventChanges(participantUiStatEvent: ParticipantEvent) {
        // Each participant event writes one formatted string into the info line. Only Joined and
        // Left also recount the conference header. Event kinds not listed leave the label
        // unchanged.
        when (participantUiStatEvent) {
            is Joined -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "onParticipantEventChanges"),
                    TAG,
                    "update participant joined"
                )
                // value is the participant text supplied by the event; for example, Joined with
                // "Bob" formats participant_joined with "Bob".
                binding.tvSessionContactsInfo.text = context.getString(
                    R.string.participant_joined,
                    participantUiStatEvent.value
                )
                refreshNumberContactConnected()
            }

            is Left -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "onParticipantEventChanges"),
                    TAG,
                    "update participant left"
                )
                binding.tvSessionContactsInfo.text = context.getString(
                    R.string.participant_left,
                    participantUiStatEvent.value
                )
                refreshNumberContactConnected()
            }

            is Dialed -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "onParticipantEventChanges"),
                    TAG,
                    "update participant is onHold"
                )
                binding.tvSessionContactsInfo.text = context.getString(
                    R.string.participant_ringing,
                    participantUiStatEvent.value
                )
            }

            is Rejected -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "onParticipantEventChanges"),
                    TAG,
                    "update participant is onResume"
                )
                binding.tvSessionContactsInfo.text = context.getString(
                    R.string.participant_joined,
                    participantUiStatEvent.value
                )
            }

            is ParticipantConnected -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "onParticipantEventChanges"),
                    TAG,
                    "update participant is connected"
                )
                // ParticipantConnected uses participantName instead of value as the format
                // argument.
                binding.tvSessionContactsInfo.text = context.getString(
                    R.string.participant_connected,
                    participantUiStatEvent.participantName
                )
            }

            is Failed -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "onParticipantEventChanges"),
                    TAG,
                    "update participant is Reconnecting"
                )
                binding.tvSessionContactsInfo.text = context.getString(
                    R.string.participant_reconnecting,
                    participantUiStatEvent.value
                )
            }
        }
    }

    fun onPushToTalkEventChanges(
        pttUiEvents: Signal,
        toDelay: Boolean,
        contactTalking: STWSingleContact? = null
    ) {
        // The label changes only when the flow says this user is not the only active one. A null
        // flow or a true value skips the label but still applies the visual changes below.
        if (voipChannelItemUIFlow?.amOnlyActiveUser?.value == false) {
            changeLabelWithPttEvent(pttUiEvents, toDelay, contactTalking)
        }
        LOGGER.i(
            Pair.create(CLASS_NAME, "onPushToTalkEventChanges"),
            TAG,
            "update floor ${stwVoipChannel.channelDisplayName}"
        )
        // This second pass changes backgrounds, avatars and the time view, while
        // changeLabelWithPttEvent changes the text. Signals not listed here only get logged.
        when (pttUiEvents) {
            is Muted -> {
                voipChannelItemUIFlow?.let {
                    // Muted changes the look only when transmission is denied. An emergency
                    // channel keeps its emergency background; any other channel turns red with the
                    // theme's normal text colors.
                    if (it.isDenyToTransmit?.value == true) {
                        if (voipChannelItemUIFlow?.isEmergency?.value == true) {
                            setBackgroundOfActiveEmergencyChannel()
                        } else {
                            binding.layoutChannel.setBackgroundColor(
                                ColorResolver.getColor(context, R.color.button_pressed_red_color)
                            )
                            refreshTextsViewColor(
                                ProcessQueryHelper.resolveThemeColor(
                                    context,
                                    R.attr.colorPrimaryLight,
                                    R.color.material_blue_grey_300
                                ),
                                ProcessQueryHelper.resolveThemeColor(
                                    context,
                                    R.attr.colorPrimaryDark,
                                    R.color.background_registered_primary_dark
                                )
                            )
                        }
                    }
                }
            }

            is FloorGrantedPttState -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "onPushToTalkEventChanges"),
                    TAG,
                    "update floor granted ${pttUiEvents.isRevoked}"
                )
                // The granted look hides the previous talker's time and avatar. The white priority
                // look applies only when isEmergency is known to be false.
                binding.tvSessionTimeTaken.visibility = GONE
                binding.channelItemIconContactTalking.visibility = GONE

                if (voipChannelItemUIFlow?.isEmergency?.value == false) {
                    displayChannelItemViewWithHigherPriority(true)
                }
            }
            is FloorIdlePttState -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "onPushToTalkEventChanges"),
                    TAG,
                    "update floor idle"
                )
                // Shows who last held the floor and when, or falls back to setInfoText when
                // nothing is known.
                setPreviewsFloorOwnerInfo(
                    pttUiEvents.lastFloorOwnerIdentifier,
                    pttUiEvents.lastFloorOwner,
                    pttUiEvents.lastFloorTimeStamp
                )
                binding.tvSessionContactsInfo.visibility = VISIBLE
                stwVoipChannel.channelPriorityLevel?.let { displayPriorityLevel(it.toInt()) }
                // The priority look is reset first so text colors go back to normal, and then the
                // active or emergency background is drawn over it. Reversing the order would leave
                // the working-mode drawable in place.
                displayChannelItemViewWithHigherPriority(false)
                if (voipChannelItemUIFlow?.isEmergency?.value == true) {
                    setBackgroundOfActiveEmergencyChannel()
                } else {
                    setBackgroundOfActiveChannel()
                }
            }
            is FloorTakenPttState -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "onPushToTalkEventChanges"),
                    TAG,
                    " floor taken by  ${pttUiEvents.floorOwner?.displayName} - isRevoked = ${pttUiEvents.isRevoked}"
                )

                // These steps match the visual part of changeLabelWithPttEvent's taken branch. The
                // duplication keeps the avatar and background right even when that label pass is
                // skipped for a sole active user.
                binding.tvSessionTimeTaken.visibility = GONE

                if (voipChannelItemUIFlow?.isEmergency?.value == false) {
                    displayChannelItemViewWithHigherPriority(true)
                }

                binding.channelItemIconContactTalking.visibility = VISIBLE
                binding.tvPriorityLevel.visibility = GONE

                if (pttUiEvents.floorOwner?.displayName.isNullOrEmpty()) {
                    binding.channelItemIconContactTalking.setImageResource(R.drawable.ic_contact_avatar100dp)
                } else {
                    contactTalking?.let {
                        binding.channelItemIconContactTalking.displayContact(it)
                    } ?: kotlin.run {
                        binding.channelItemIconContactTalking.setImageResource(R.drawable.ic_baseline_messenger_outline_24)
                    }
                }
            }
            is FloorReleasePttState -> {
                LOGGER.i(
                    Pair.create(CLASS_NAME, "onPushToTalkEventChanges"),
                    TAG,
                    "update floor released"
                )
                // Release only resets the look here; any label restore happens in
                // changeLabelWithPttEvent.
                displayChannelItemViewWithHigherPriority(false)
            }
        }
    }

    fun refreshNumberContactConnected() {
        // Reconnecting is read from whichever call state is current. Calling and Ringing2 expose
        // isReconnecting, InCall exposes reconnecting, and any other state counts as not
        // reconnecting.
        val sessionUiEvents = voipChannelItemUIFlow?.sessionUiEvents?.value
        val isReconnecting = when (sessionUiEvents) {
            is Calling -> sessionUiEvents.isReconnecting
            is Ringing2 -> sessionUiEvents.isReconnecting
            is InCall -> sessionUiEvents.reconnecting
            else -> false
        }
        LOGGER.d(
            Pair.create(CLASS_NAME, "refreshNumberContactConnected"),
            TAG,
            "isReconnecting : $isReconnecting"
        )

        // The header is only considered while the call state equals InCall(false, false). With the
        // InCall arguments read in the same order as in handleSessionEvent, a held or reconnecting
        // call does not match and hides the header.
        val callStared = voipChannelItemUIFlow?.sessionUiEvents?.value == InCall(false, false)
        LOGGER.d(
            Pair.create(CLASS_NAME, "refreshNumberContactConnected"),
            TAG,
            "callStared value : $callStared"
        )

        // Direct mode must not be known true. A null direct-mode flow still allows the header.
        if (callStared && !isReconnecting && voipChannelItemUIFlow?.isDirectModeActive?.value != true) {
            // Only attending, on-hold and reconnecting participants count. Example: two attending
            // and one ringing give 2, then 3 with the local user, formatted with the
            // number_contact_sessions plural.
            val participantsSize =
                voipChannelItemUIFlow?.participant?.value?.filter {
                    when (it.participantState) {
                        ParticipantStatus.PARTICIPANT_ATTENDING -> true
                        ParticipantStatus.PARTICIPANT_ON_HOLD -> true
                        ParticipantStatus.PARTICIPANT_RECONNECTING -> true
                        else -> false
                    }
                }?.size ?: 0
            // the local user is counted as well once someone else is present
            val numberContact = if (participantsSize > 0) {
                participantsSize + +1
            } else {
                participantsSize
            }
            // Large groups never show the count, even when participants are present. Zero counted
            // participants also hides the header.
            val isLargeGroup = voipChannelItemUIFlow?.isLargeGroup?.value == true

            if (numberContact > 0 && !isLargeGroup) {
                val label = resources.getQuantityString(
                    R.plurals.number_contact_sessions,
                    numberContact,
                    numberContact
                )

                binding.conferenceHeader.visibility = VISIBLE
                binding.conferenceHeader.text = label
            } else {
                binding.conferenceHeader.visibility = GONE
            }
        } else {
            binding.conferenceHeader.visibility = GONE
        }
    }

    fun refreshTextsViewColor(colorForChannelName: Int, color: Int) {
        // The first color applies only to the channel name. The second applies to the header,
        // time, info and priority texts.
        binding.conferenceHeader.setTextColor(color)
        binding.tvConnectedChannelName.setTextColor(colorForChannelName)
        binding.tvSessionTimeTaken.setTextColor(color)
        binding.tvSessionContactsInfo.setTextColor(color)
        binding.tvPriorityLevel.setTextColor(color)
    }

    private fun repeatOnLifecycle(lifecycleOwner: LifecycleOwner, block: suspend () -> Unit) {
        // The block restarts each time the owner reaches STARTED and is cancelled when it drops
        // below. Any collection inside is therefore resumed from scratch after the screen comes
        // back.
        val job = lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                block()
            }
        }
        // The outer job is kept so that cancelJobs can stop the whole restart loop on detach.
        jobList.add(job)
    }

    fun setBackgroundOfActiveChannel() {
        LOGGER.d(
            Pair.create(CLASS_NAME, "setBackgroundOfActiveChannel"),
            TAG,
            "isTheActiveCall = ${voipChannelItemUIFlow?.isTheActiveCall?.value}, name = ${stwVoipChannel.channelDisplayName}"
        )

        // An inactive channel only gets the working background; switch, stop-alert button and
        // colors are left untouched.
        if (!stwVoipChannel.isChannelActive) {
            binding.layoutChannel.setBackgroundResource(R.drawable.bg_item_working_direct_mode)
            return
        }

        LOGGER.d(
            Pair.create(CLASS_NAME, "setBackgroundOfActiveChannel"),
            TAG,
            "isTheActiveCall = ${voipChannelItemUIFlow?.isTheActiveCall?.value}"
        )

        binding.btnStopAlert.visibility = GONE
        handleToggleBtn(stwVoipChannel.isChannelActive)
        // The row turns red when it is the active call and the PTT state type is neither 3 nor 2.
        // A missing or non-PttState value has a null type, which passes both checks. Example:
        // active call with type 1 turns red, and active call with type 2 falls through below.
        if (voipChannelItemUIFlow?.isTheActiveCall?.value == true &&
            (voipChannelItemUIFlow?.pttUiData?.value?.pttStateFlow?.value as? PttState)?.type != 3 &&
            (voipChannelItemUIFlow?.pttUiData?.value?.pttStateFlow?.value as? PttState)?.type != 2
        ) {
            binding.layoutChannel.setBackgroundColor(
                ColorResolver.getColor(context, R.color.button_pressed_red_color)
            )
            refreshTextsViewColor(
                ProcessQueryHelper.resolveThemeColor(
                    context,
                    R.attr.colorPrimaryLight,
                    R.color.material_blue_grey_300
                ),
                ProcessQueryHelper.resolveThemeColor(
                    context,
                    R.attr.colorPrimaryDark,
                    R.color.background_registered_primary_dark
                )
            )
            return
        }
        // Otherwise the higher-priority look is used only when the type is exactly 2. Any other
        // type, or none, gets the normal working look.
        displayChannelItemViewWithHigherPriority((voipChannelItemUIFlow?.pttUiData?.value?.pttStateFlow?.value as? PttState)?.type == 2)
    }

    fun setBackgroundOfActiveEmergencyChannel() {
        // The background is set inside a lifecycleScope coroutine, so nothing happens without a
        // lifecycle owner.
        lifecycleOwner?.let { lifecycleOwner ->
            lifecycleOwner.lifecycleScope.launch {
                LOGGER.d(
                    Pair.create(CLASS_NAME, "setBackgroundOfActiveEmergencyChannel"),
                    TAG,
                    "isEmergencyChannel ${voipChannelItemUIFlow?.isEmergency?.value} , name = ${stwVoipChannel.channelDisplayName}"
                )

                // A null flow or a null initiator result counts as not the initiator, which
                // selects the plain emergency drawable.
                val iAmChannelEmergencyInitiator =
                    voipChannelItemUIFlow?.iAmChannelEmergencyInitiator?.invoke() ?: false
                // The drawable is set on the main dispatcher whichever thread the initiator check
                // resumed on.
                withContext(Dispatchers.Main) {
                    binding.layoutChannel.setBackgroundResource(
                        if (iAmChannelEmergencyInitiator) {
                            R.drawable.bg_item_alert_initializer
                        } else {
                            R.drawable.bg_item_emergency
                        }
                    )
                }
            }
        }
    }

    fun setConfiguredPTT(configuredPTT1: String?, configuredPTT2: String?) {
        // Needs stwVoipChannel to be set, because the badge is recomputed at once against this
        // channel's session id.
        this.configuredPTT1 = configuredPTT1
        this.configuredPTT2 = configuredPTT2
        handleAinaPttButtons(stwVoipChannel.channelSessionId.toString())
    }

    fun setInfoText() {
        // While the call is still Calling, the connecting text set by initChannelStarted is left
        // alone.
        val callStared = voipChannelItemUIFlow?.sessionUiEvents?.value
        if (callStared is Calling)
            return

        // Only an InCall state carries a hold flag; every other state counts as not on hold.
        val onHold = if (voipChannelItemUIFlow?.sessionUiEvents?.value is InCall) {
            (voipChannelItemUIFlow?.sessionUiEvents?.value as InCall).onHold
        } else {
            false
        }
        binding.tvSessionContactsInfo.visibility = VISIBLE
        if (onHold) {
            LOGGER.d(
                Pair.create(CLASS_NAME, "setInfoText"),
                TAG,
                "update on hold"
            )
            binding.tvSessionContactsInfo.text = context.getString(R.string.call_on_hold_label)
        } else {
            // When transmission is denied the text becomes already_taken_floor_label, unless the
            // latest floor event is FloorTakenPttState, whose owner label stays.
            if (voipChannelItemUIFlow?.isDenyToTransmit?.value == true) {
                LOGGER.d(
                    Pair.create(CLASS_NAME, "setInfoText"),
                    TAG,
                    "update deny to transmit"
                )
                val flowEvents = voipChannelItemUIFlow?.pttUiEvents?.value
                // if last state is FloorTakenPttState then don't update info text, the last floor taken info is set by FloorTakenPttState
                if (flowEvents is FloorTakenPttState) {
                    LOGGER.d(
                        Pair.create(CLASS_NAME, "setInfoText"),
                        TAG,
                        "deny to transmit : floor is taken"
                    )
                    return
                }
                binding.tvSessionContactsInfo.text = context.getString(R.string.already_taken_floor_label)
            } else {
                LOGGER.d(
                    Pair.create(CLASS_NAME, "setInfoText"),
                    TAG,
                    "update default"
                )
                // The plain prompt is written first and onDefaultBehavior then runs over it. The
                // last floor event's label therefore wins, and the prompt stays only when no
                // behavior is stored.
                binding.tvSessionContactsInfo.text = getPttButtonInfo()
                onDefaultBehavior?.invoke()
            }
        }
    }

    private fun setPreviewsFloorOwnerInfo(
        lastFloorIdentifier: String?,
        lastFloorName: STWSingleContact?,
        lastFloorOwnerTime: Long?
    ) {
        // With neither a contact nor an identifier known, the default info text is used and the
        // time view keeps its current visibility.
        if (lastFloorName == null && lastFloorIdentifier == null) {
            setInfoText()
            return
        }
        // The contact's display name wins. The raw identifier is used only when there is no
        // contact or its name is null.
        val floorOwner = lastFloorName?.displayName ?: lastFloorIdentifier
        // The time, avatar and owner name are shown only when a timestamp exists. Without one, the
        // default text is written and the time view is hidden.
        lastFloorOwnerTime?.let {
            binding.tvSessionTimeTaken.visibility = VISIBLE
            binding.channelItemIconContactTalking.visibility = VISIBLE
            val time = DateUtils2.formatTime(context, it)
            binding.tvSessionTimeTaken.text = time

            // Receives the contact as it is, which may be null when only an identifier is known.
            binding.channelItemIconContactTalking.displayContact(lastFloorName)

            // Both flags must be known false. With a null flow neither comparison holds, and the
            // text, default and idle callback stay as they were.
            if (voipChannelItemUIFlow?.amOnlyActiveUser?.value == false &&
                voipChannelItemUIFlow?.isDenyToTransmit?.value == false
            ) {
                // The owner label becomes both the stored default and the queue's idle action, so
                // later setInfoText runs and idle periods show the last talker again.
                val showFloorOwner: () -> Unit = { binding.tvSessionContactsInfo.text = floorOwner }
                showFloorOwner()
                onDefaultBehavior = showFloorOwner
                infoUpdaterDelegate?.onIdle = showFloorOwner
                showFloorOwner()
            }
        } ?: kotlin.run {
            setInfoText()
            binding.tvSessionTimeTaken.visibility = GONE
        }
    }

    private fun setSessionReconnecting(reconnecting: Boolean) {
        // Reconnecting swaps the info line for the reconnecting overlay, with its labels and
        // loading image. Ending it only hides the overlay and does not bring the info line back.
        if (reconnecting) {
            binding.tvSessionContactsInfo.visibility = GONE
            binding.layoutReconnecting.visibility = VISIBLE
            binding.layoutReconnecting.setAutoReconnexionLabels(
                context.getString(R.string.reconnecting_text),
                context.getString(R.string.reconnection_status_trying_to_connect)
            )
            binding.layoutReconnecting.setVisibilityImageLoading(true)
        } else
            binding.layoutReconnecting.visibility = GONE
    }

    private fun updateWithButtonAction(
        actionMode: Int,
        isPrearrangedGroupDenyTransmission: Boolean? = null,
        additionalInfo: String? = null
    ) {
        LOGGER.i(
            Pair.create(CLASS_NAME, "updateWithButtonAction"),
            TAG,
            "actionMode $actionMode, isPrearrangedGroupDenyTransmission $isPrearrangedGroupDenyTransmission"
        )
        // The result is the optional prefix followed directly by the message. Example: prefix "X "
        // with mode 2 and no deny flag gives "X " plus start_alert.
        val info = additionalInfo ?: ""
        // Only an explicit true shows already_taken_floor_label, whatever the action mode. Null
        // and false both fall back to the mode-based message.
        val actionButtonMessage = when (isPrearrangedGroupDenyTransmission) {
            null -> {
                getActionButtonMessage(actionMode)
            }
            true -> {
                context.getString(R.string.already_taken_floor_label)
            }
            else -> {
                getActionButtonMessage(actionMode)
            }
        }
        binding.tvSessionContactsInfo.text = info + actionButtonMessage
    }

    internal fun initChannelStarted() {
        // Draws the connecting layout with an inactive push button. In single-channel mode it
        // returns before touching any view.
        LOGGER.d(
            Pair.create(CLASS_NAME, "mSessionUpdateListener"),
            TAG,
            "initChannelStarted"
        )
        if (!multiChannelsAllowed) {
            return
        }
        binding.tvConnectedChannelName.text = stwVoipChannel.channelDisplayName
        binding.ivLinkedChannel.visibility = if (stwVoipChannel.isLinkedChannel) VISIBLE else GONE
        binding.layoutOffline.visibility = GONE
        binding.btnPtt.visibility = VISIBLE
        binding.tvSessionContactsInfo.visibility = VISIBLE
        binding.tvChannelLastOnChatTimeOrContactNumber.visibility = GONE
        // Both button calls pass false as the first argument, with direct mode taken as active
        // only when the flow says true.
        binding.btnPtt.updateButtonState(
            false,
            voipChannelItemUIFlow?.isDirectModeActive?.value == true
        )
        binding.btnPtt.showActive(
            false,
            voipChannelItemUIFlow?.isDirectModeActive?.value == true
        )
        binding.tvSessionContactsInfo.text = context.getString(R.string.connecting)
        // The switch is shown as on while connecting, matching what the user asked for.
        handleToggleBtn(true)
    }

    internal fun initConnectedChannel() {
        LOGGER.d(
            Pair.create(CLASS_NAME, "initConnectedChannel"),
            TAG,
            "isChannelActive : ${stwVoipChannel.isChannelActive} "
        )
        // An inactive channel keeps the offline layout that initNotConnectedChannel drew.
        if (!stwVoipChannel.isChannelActive) {
            return
        }
        val sessionUiEvents = voipChannelItemUIFlow?.sessionUiEvents?.value
        // A call still being set up gets the connecting layout plus, when it is reconnecting, the
        // reconnecting overlay, instead of the connected layout.
        if (sessionUiEvents is Calling) {
            val caller = voipChannelItemUIFlow?.sessionUiEvents?.value as Calling
            setSessionReconnecting(caller.isReconnecting)

            initChannelStarted()
            return
        }
        // Single-channel mode uses the reduced layout and skips the push button and the
        // participant header.
        if (!multiChannelsAllowed) {
            initConnectedChannelForNotMultipleChannel()
            return
        }
        binding.tvConnectedChannelName.text = stwVoipChannel.channelDisplayName
        binding.ivLinkedChannel.visibility = if (stwVoipChannel.isLinkedChannel) VISIBLE else GONE
        handleToggleBtn(true)
        // setInfoText runs before the info view is made visible, so the text is in place when it
        // appears.
        setInfoText()
        binding.layoutOffline.visibility = GONE
        binding.btnPtt.visibility = VISIBLE
        binding.tvSessionContactsInfo.visibility = VISIBLE
        binding.tvChannelLastOnChatTimeOrContactNumber.visibility = GONE
        lifecycleOwner?.let {
            // initPushButtonUI is launched in the lifecycle scope and is skipped when there is no
            // owner.
            it.lifecycleScope.launch {
                initPushButtonUI()
            }
        }
        // Recounts the header from the current participants so that a rebind shows the right
        // number without waiting for the next flow emission.
        refreshNumberContactConnected()
    }

    internal fun initNotConnectedChannel() {
        LOGGER.d(
            Pair.create(CLASS_NAME, "initNotConnectedChannel"),
            TAG,
            "isChannelActive : ${stwVoipChannel.isChannelActive}"
        )
        // Only an inactive channel is drawn as offline; an active one returns untouched.
        if (stwVoipChannel.isChannelActive) {
            return
        }
        binding.btnPtt.visibility = GONE
        binding.tvSessionContactsInfo.visibility = GONE
        binding.layoutReconnecting.visibility = GONE
        binding.channelItemIconContactTalking.visibility = GONE
        binding.tvSessionTimeTaken.visibility = GONE
        binding.conferenceHeader.visibility = GONE
        binding.layoutOffline.visibility = VISIBLE
        // The theme's primary light/dark text colors are restored, undoing any white
        // higher-priority colors left from an earlier state.
        refreshTextsViewColor(
            ProcessQueryHelper.resolveThemeColor(
                context,
                R.attr.colorPrimaryLight,
                R.color.material_blue_grey_300
            ),
            ProcessQueryHelper.resolveThemeColor(
                context,
                R.attr.colorPrimaryDark,
                R.color.background_registered_primary_dark
            )
        )

        binding.tvConnectedChannelName.text = stwVoipChannel.channelDisplayName
        binding.ivLinkedChannel.visibility = if (stwVoipChannel.isLinkedChannel) VISIBLE else GONE
        binding.ivSessionImageStatus.setImageResource(R.drawable.ic_contact_avatar100dp)
        binding.tvChannelLastOnChatTimeOrContactNumber.visibility = VISIBLE
        lifecycleOwner?.let { lifecycleOwner ->
            lifecycleOwner.lifecycleScope.launch {
                voipChannelItemUIFlow?.lastActivationEndDateFormatted?.invoke()?.let { endDateFormatted ->
                    if (endDateFormatted.isNotEmpty())
                        binding.tvChannelLastOnChatTimeOrContactNumber.text = endDateFormatted
                }
            }
        }
        // The switch shows off, and the priority label is recomputed only when the channel has a
        // priority level.
        handleToggleBtn(false)
        stwVoipChannel.channelPriorityLevel?.let {
            displayPriorityLevel(it.toInt())
        }
        // The background goes back to the working drawable, replacing any red, emergency or
        // higher-priority background.
        binding.layoutChannel.setBackgroundResource(R.drawable.bg_item_working_direct_mode)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LOGGER.d(
            Pair.create(CLASS_NAME, "onAttachedToWindow"),
            TAG,
            "on Attached"
        )
        // Previous collectors are cancelled before new ones start, so reattaching a recycled row
        // does not run two copies of each collector.
        cancelJobs()
        // Without a bound channel nothing is collected, because every collector below reads
        // stwVoipChannel.
        if (::stwVoipChannel.isInitialized) {
            LOGGER.d(
                Pair.create(CLASS_NAME, "onAttachedToWindow"),
                TAG,
                "on Attached: stwVoipChannel is initialized $stwVoipChannel"
            )
        } else return

        // The owner is looked up again now that the view is in a tree. If none is found, no
        // collector starts.
        lifecycleOwner = findViewTreeLifecycleOwner()
        lifecycleOwner?.let { lifecycleOwner ->
            repeatOnLifecycle(lifecycleOwner) {
                // A missing flow ends the block without collecting; the next STARTED reruns it and
                // checks again.
                val multipleChannelFlow =
                    voipChannelItemUIFlow?.isMultipleChannel ?: return@repeatOnLifecycle
                multipleChannelFlow.collect { multiChannelsAllowed = it }
            }

            repeatOnLifecycle(lifecycleOwner) {
                val pttButtonsStateFlow =
                    voipChannelItemUIFlow?.pttButtonsStateFlow ?: return@repeatOnLifecycle
                // Each emission updates the configured keys and redraws the hardware-key badge.
                pttButtonsStateFlow.collect { setConfiguredPTT(it.pttOneChannelId, it.pttTwoChannelId) }
            }
        }

        // Only a known-false value stops here; a null flow or a true value goes on. The value is
        // read directly, because the collector above may not have updated multiChannelsAllowed
        // yet.
        if (voipChannelItemUIFlow?.isMultipleChannel?.value == false)
            return
        // Inactive channels get no state collectors; they stay static until the next bind or
        // attach.
        if (!stwVoipChannel.isChannelActive)
            return

        lifecycleOwner?.let { lifecycleOwner ->
            repeatOnLifecycle(lifecycleOwner) {
                val isDenyToTransmitFlow =
                    voipChannelItemUIFlow?.isDenyToTransmit ?: return@repeatOnLifecycle
                // Each change to deny-to-transmit, or to the dispatcher flag further down, only
                // recomputes the info text through setInfoText.
                isDenyToTransmitFlow.collect { setInfoText() }
            }

            repeatOnLifecycle(lifecycleOwner) {
                val isDirectModeActiveFlow =
                    voipChannelItemUIFlow?.isDirectModeActive ?: return@repeatOnLifecycle
                // Direct-mode and active-call changes both redraw the background through
                // setBackgroundOfActiveChannel.
                isDirectModeActiveFlow.collect { setBackgroundOfActiveChannel() }
            }

            repeatOnLifecycle(lifecycleOwner) {
                val pttUiEventsFlow =
                    voipChannelItemUIFlow?.pttUiEvents ?: return@repeatOnLifecycle
                // A denied floor goes only to the delegate; other PTT events are applied right away
                // (ParticipantEventCollector), and idle/release/revoked unlock the orientation.
                pttUiEventsFlow.filterNotNull().collect(ParticipantEventCollector(this@ChannelItemViewKt, lifecycleOwner))
            }

            repeatOnLifecycle(lifecycleOwner) {
                val participantUIFlow =
                    voipChannelItemUIFlow?.participantUIState ?: return@repeatOnLifecycle
                // Participant UI events go to a collector built for this view; the view's own
                // handling of them is onDelayedUpdate and its queue.
                participantUIFlow.collect(DelayedUpdateCollector(this@ChannelItemViewKt))
            }

            repeatOnLifecycle(lifecycleOwner) {
                val callUiEventsFlow =
                    voipChannelItemUIFlow?.sessionUiEvents ?: return@repeatOnLifecycle
                // Null call states are skipped, so the row keeps its last layout until a real
                // state arrives.
                callUiEventsFlow.collect { sessionUiEvent ->
                    sessionUiEvent?.let { handleSessionEvent(it) }
                }
            }

            repeatOnLifecycle(lifecycleOwner) {
                val isEmergencyFlow = voipChannelItemUIFlow?.isEmergency ?: return@repeatOnLifecycle
                // A true emergency draws the emergency background, and false redraws the normal
                // active background.
                isEmergencyFlow.collect {
                    if (it) setBackgroundOfActiveEmergencyChannel() else setBackgroundOfActiveChannel()
                }
            }

            repeatOnLifecycle(lifecycleOwner) {
                val isTheActiveCallFlow =
                    voipChannelItemUIFlow?.isTheActiveCall ?: return@repeatOnLifecycle
                isTheActiveCallFlow.collect { setBackgroundOfActiveChannel() }
            }

            repeatOnLifecycle(lifecycleOwner) {
                val isDispatcherInfoFlow =
                    voipChannelItemUIFlow?.iAmDispatcher ?: return@repeatOnLifecycle
                isDispatcherInfoFlow.collect { setInfoText() }
            }

            repeatOnLifecycle(lifecycleOwner) {
                val participantFlow =
                    voipChannelItemUIFlow?.participant ?: return@repeatOnLifecycle
                // The header is recounted on every change to the participant list.
                participantFlow.collect { refreshNumberContactConnected() }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops every collector started by the last attach; the next attach starts a fresh set.
        cancelJobs()
    }

    fun setChannelItem(
        voipChannel: STWVoipChannel?,
        toggleButtonClick: ((STWVoipChannel, Boolean, ConfirmationCallback) -> Unit)?,
        emergencyButtonClick: ((STWVoipChannel) -> Unit)? = null
    ) {
        LOGGER.d(
            Pair.create(CLASS_NAME, "setChannelItem"),
            TAG,
            "voipChannel : ${voipChannel}"
        )

        // A null channel leaves the previous binding, flow and callbacks in place.
        if (voipChannel == null)
            return

        this.stwVoipChannel = voipChannel
        // The flow is resolved once per bind. A null factory leaves voipChannelItemUIFlow null,
        // and most state-dependent views then stay at their defaults.
        this.voipChannelItemUIFlow = getChannelConnectedUIFlow?.invoke(stwVoipChannel)
        this.toggleChannelButtonClick = toggleButtonClick
        this.emergencyCallButtonClick = emergencyButtonClick
        handleAinaPttButtons(stwVoipChannel.channelSessionId.toString())
        // Both init methods are called, but each returns unless the channel's active state
        // matches. Together they draw exactly one of the offline or connected layouts.
        initNotConnectedChannel()
        initConnectedChannel()
        // Listeners are wired last, so the programmatic switch changes made during the init calls
        // happen before this bind's listener is attached.
        initEvents()
    }

    fun setCheckedBackground(
        isSelectionEnabled: Boolean,
        checked: Boolean,
        isSelectionWithCheckbox: Boolean,
        isVisitor: Boolean,
    ) {
        LOGGER.d(
            Pair.create(CLASS_NAME, "setCheckedBackground"),
            TAG,
            "isSelectionEnabled $isSelectionEnabled / checked = $checked / isSelectionWithCheckbox = $isSelectionWithCheckbox"
        )
        // Visitors see the visitor icon but no selection box. A box is checked only when selection
        // is enabled, checked is true and the row is not a visitor.
        if (isSelectionWithCheckbox) {
            binding.ivVisitor.visibility = if (isVisitor) VISIBLE else GONE
            binding.btnChannelSelection.visibility =
                if (isSelectionEnabled && !isVisitor) VISIBLE else GONE

            binding.btnChannelSelection.isChecked =
                if (checked && isSelectionEnabled && !isVisitor) true else false

        } else binding.checkedIcon.visibility = GONE
    }

    companion object {
        /**
         * Log tag pair shared by every log call in the view.
         */
        private const val CLASS_NAME = "ChannelItemViewKt"
        private const val TAG = "VOIP"

        /**
         * The floor-denied label of a row, as changeLabelWithPttEvent sets it (app.walkietalkie.view.ViewActionTask's
         * kind for this view); a null action mode changes nothing.
         */
        @JvmStatic
        fun updateFloorStatus(view: ChannelItemViewKt, pttActionMode: Int?, isPrearrangedGroupDenyTransmission: Boolean) {
            // The emergency prefix is read from the view's flow when this is called, and it
            // carries no trailing space. An explicit deny flag of true still overrides the
            // mode-based message.
            val actionMode = pttActionMode ?: return
            val additionalInfo = if (view.voipChannelItemUIFlow?.isEmergency?.value == true) {
                view.resources.getString(R.string.alert_ongoing)
            } else {
                null
            }
            view.updateWithButtonAction(actionMode, isPrearrangedGroupDenyTransmission, additionalInfo)
        }
    }
}
