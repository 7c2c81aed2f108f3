package app.ptt4

import app.util.PermissionChecker
import lifecycle.collectLifecycleFlow
import android.Manifest
import android.os.Bundle
import android.util.Pair
import androidx.lifecycle.lifecycleScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import viewholders.ParticipantListAdapter
import kotlinx.coroutines.flow.MutableStateFlow
import app.teldania.TeldaNiaUIBuilder
import calling.ui.AmbientVolumeContract
import calling.ui.CallPresenterView
import app.ptt3.PttUiData
import app.voip5.BaseGroupVoIPActivity
import app.walkietalkie.ui.WalkieTalkieToggleView
import app.walkietalkie.ui.WalkieTalkieView
import preferences.PreferenceHelper
import voip.viewmodel.listenToNewCallActive
import app.ptt.viewmodel.PttInviteViewModel
import android.view.MotionEvent
import app.callstate.CallState
import app.callstate.FloorDeniedPttState
import app.callstate.FloorIdlePttState
import app.callstate.InCall
import app.callstate.Signal
import app.callstate.Stopped
import app.dispatch5.DispatchingCallable
import app.ptt3.SpeakerEvent
import app.ptt3.Speaking
import app.ptt3.SpeakingCallback
import calling.ui.AmbientStoppedContract
import calling.ui.CallStateCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A base activity using mvvm pattern to handle PTT logic
 */

abstract class BasePttActivity : BaseGroupVoIPActivity() {

    /**
     * Assigned in onCreate before any observer or listener reads it; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: PttInviteViewModel


    /**
     * Nothing to do when a contact is selected
     */
    final override fun onContactSelected(contact: STWSingleContact?, numberLabel: String?) {

    }

    /**
     * This method returns a list containing all the permissions needed by the activity
     *
     * @return the  permissions needed by the activity
     */
    final override fun getNeededPermissions(): MutableList<String> {
        // Only permissions not yet granted are listed, so an empty list means both audio recording
        // and phone state are already granted.
        val permissions = ArrayList<String>()
        if (!PermissionChecker.checkPermission(this, Manifest.permission.RECORD_AUDIO))
            permissions.add(getString(2132018759))
        if (!PermissionChecker.checkPermission(this, Manifest.permission.READ_PHONE_STATE))
            permissions.add(getString(2132018760))
        return permissions
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.d(
            Pair.create("BasePttActivity", "onCreate"),
            "PTT_CALL",
            "BaseGroupVoIPActivity is created"
        )

        /*
        Bind to view model to perform ptt call operations
         */
        viewModel = createViewModel(intent.extras) as PttInviteViewModel
        /*
        Once the view model is created, listen to new call active event
         */
        viewModel.getActiveCall()?.run {
            // The active call is captured when the view model is created; its id is written only
            // when the new-call-active event fires, not immediately.
            viewModel.listenToNewCallActive {
                PreferenceHelper.getInstance(this@BasePttActivity)
                    .putString("temp_active_call_id", this@run.sessionIdentifier)
            }
        } ?: run {
            // With no active call, no temporary call id is stored and only a warning is logged.
            STWLoggerHelper.LOGGER.w(
                Pair.create("BasePttActivity", "setTempCallId"),
                "PTT_CALL",
                "the call is null"
            )
        }

        /*
        group views implementing [AmbientVolumeContract] get a participant adapter
         */
        val groupView = baseVoipView
        // Each capability of the group view is tested separately, so one view can receive the
        // adapter, the photo, the emergency state and the push button together.
        if (groupView is AmbientVolumeContract) {
            val adapter = ParticipantListAdapter(this)
            /*
            if group view is implementing [CallPresenterView], forward size changes to the
            video container
             */
            if (groupView is CallPresenterView) adapter.sizeListener = { position, count ->
                (baseVoipView as CallPresenterView).scrollToPosition(position, count)
            }
            // The adapter gets its size listener before it is handed to the view, so no size
            // change is missed.
            groupView.run {
                setUpAdapter(adapter)
            }
            /*
            Observe main adapter state
             */
            this.observeMainState(adapter)
        }

        if (groupView is CallPresenterView) {
            observePhotoUri()
        }

        /*
        If group view implements [WalkieTalkieToggleView]
        observe emergency status
         */
        if (groupView is WalkieTalkieToggleView) {
            observeEmergencyState()
        }

        // The call-state observer starts before the push button is initialized; both rely on
        // viewModel being assigned above.
        if (groupView is WalkieTalkieView) {
            combineCallStates()
            /*
            create a ptt ui data
             */
            val uiData = createPttState()

            /*
            fragment manager of the activity
             */
            val fragmentManager = supportFragmentManager

            /*
            ptt button of the layout
             */
            val pushButton = groupView.pushButton.apply {
                // The button receives its UI state before its listeners are attached below.
                initialize(uiData, this@BasePttActivity)
            }

            /*
            Build the change listener of the speaker
             */
            val changeListener = viewModel.pttRepository.createFloorListener(
                this, TeldaNiaUIBuilder.build()
            )
            /*
            Build the on off listener of the ptt button
             */
            val onClickListener = DispatchingCallable(27, viewModel.pttRepository, fragmentManager)
            /*
            set listeners on the button of the layout
             */
            pushButton.setUpListeners(
                onClickInstantReplay = onClickListener, onTouch = { action -> changeListener(action == MotionEvent.ACTION_DOWN) }
            )
        }
        /*
        listen to higher priority channel events
         */
        collectLifecycleFlow(viewModel.listenToHigherPriorityChannelEvents()) {
            // This collector is tied to the activity lifecycle through collectLifecycleFlow,
            // unlike the launchWhenStarted observers below.
            onHigherPriorityChannelEvent(it)
        }

    }

    companion object {
        const val DEFAULT_VALUE2 = 0
    }

    /**
     * The temporary call id is cleared before super.onDestroy, so it does not outlive this
     * activity.
     */
    final override fun onDestroy() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BasePttActivity", "onDestroy"),
            "PTT_CALL",
            "reset TempCallId in preference"
        )
        // An empty string, not a removed key, marks that no call is active.
        PreferenceHelper.getInstance(this).putString(
            "temp_active_call_id", ""
        )
        super.onDestroy()
    }

    /*
    Build the ui state of the ptt button
     */
    open fun createPttState(): PttUiData = viewModel.run {
        // A fresh inactiveState flow starting at false is built on every call, so each PttUiData
        // has its own inactive flag.
        PttUiData(
            speakerData,
            talkerData,
            pttQueueState = callData2,
            pttCallInfo = pttRepository.pttSettings,
            instantReplayState = statusData,
            isDirectModeActive = MutableStateFlow(false),
            channelTailTimeDuration = null
        )
    }

    private fun observeMainState(adapter: ParticipantListAdapter) {
        // launchWhenStarted suspends collection while the activity is below STARTED, so the list
        // is not submitted while the activity is stopped.
        lifecycleScope.launchWhenStarted {
            viewModel.callState.collect { adapter.submitList(it.toMutableList()) }
        }
    }

    private fun observePhotoUri() {
        lifecycleScope.launchWhenStarted {
            // The cast holds because this observer is only started when the group view is a
            // CallPresenterView.
            viewModel.photoUri.collect { (baseVoipView as CallPresenterView).setBackgroundImage(it) }
        }
    }

    private fun observeEmergencyState() {
        lifecycleScope.launchWhenStarted {
            viewModel.emergencyState.collect {
                (baseVoipView as WalkieTalkieToggleView).setToggled(it)
            }
        }
    }

    private fun combineCallStates() {
        lifecycleScope.launchWhenStarted {
            viewModel.combinedCallState.collect {
                updateCallState(it)
            }
        }
    }

    /**
     * Shows one pair of floor signal and call state (the kept-out decompiled frame
     * app/ptt4/PttUiEventHandler.java): nothing once the call has stopped; a denied floor goes to
     * the participant-state queue of an [AmbientStoppedContract] view; a held call shows the hold
     * state when the call listener can; an idle floor in a reconnecting call shows the
     * reconnection; everything else sets the push button.
     */
    private fun updateCallState(state: kotlin.Pair<Signal, CallState>) {
        val (signal, event) = state
        STWLoggerHelper.LOGGER.d(Pair.create("BasePttActivity", "initEvents"), "PTT_CALL", "pttUiEvents: $signal")
        if (event is Stopped) return
        val view = baseVoipView
        when {
            signal is FloorDeniedPttState -> if (view is AmbientStoppedContract) view.onParticipantUpdate(signal, this)
            event is InCall && event.onHold -> {
                val listener = callEventListener
                if (listener is CallStateCallback) listener.onHold() else (view as WalkieTalkieView).setPushButtonState(signal, false)
            }
            signal is FloorIdlePttState && event is InCall && event.reconnecting -> callEventListener?.onReconnected()
            else -> (view as WalkieTalkieView).setPushButtonState(signal, false)
        }
    }

    /** A speaker event of a higher-priority channel, shown by call views that can show one. */
    private fun onHigherPriorityChannelEvent(event: SpeakerEvent) {
        val view = baseVoipView
        if (view !is SpeakingCallback) return
        STWLoggerHelper.LOGGER.w(Pair.create("BasePttActivity", "listenForHigherPriorityChannelPocEvents"), "PTT_CALL", "event = $event")
        lifecycleScope.launch(Dispatchers.Main) {
            if (event is Speaking) view.onSpeaking(event.channelSessionId, event.channelName, event.speakerName, event.contact)
            else view.onSpeakingStopped()
        }
    }

}
