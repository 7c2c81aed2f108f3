/*
 * Base activity for push-to-talk calls that connects a DMChannelCallViewModel to whatever call
 * view the subclass supplies. onCreate builds the view model from the intent extras, then tests
 * the view against several interfaces, and one view may match more than one. An
 * AmbientVolumeContract view gets a participant list fed from callState. A CallPresenterView gets
 * background photos from sessionState. A WalkieTalkieView gets push-button setup and a combined
 * floor-signal and call-state stream handled by onPttStateChanged. Collectors run in
 * launchWhenStarted blocks, so they are suspended while the activity is stopped, and onDestroy
 * clears the stored temporary call id before the parent teardown.
 */
package app.ptt2

import viewholders.ParticipantListAdapter
import android.Manifest
import android.os.Bundle
import android.util.Pair
import androidx.lifecycle.lifecycleScope
import app.dispatch5.DispatchingCallable
import app.callbacks.ActionDispatcher
import app.teldania.TeldaNiaUIBuilder
import app.calls.DMChannelCallViewModel
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.ptt.view.MvvmPTTButton
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import app.dispatch3.DispatchLambda
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import logging.LogHelper as LogMessageBuilder
import preferences.PreferenceHelper
import app.ptt3.PttUiData
import app.util.PermissionChecker
import app.voip5.BaseGroupVoIPActivity
import calling.ui.AmbientVolumeContract
import calling.ui.CallPresenterView
import app.walkietalkie.ui.WalkieTalkieView
import voip.viewmodel.listenToNewCallActive
import android.net.Uri
import app.callstate.CallState
import app.callstate.FloorDeniedPttState
import app.callstate.FloorIdlePttState
import app.callstate.InCall
import app.callstate.Signal
import app.callstate.Stopped
import calling.ui.AmbientListeningStateContract
import calling.ui.AmbientStoppedContract
import calling.ui.CallStateCallback
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Base PTT activity contains all PTT common features
 */
abstract class BasePttActivity :BaseGroupVoIPActivity(){

    /**
     * Assigned in onCreate before any collector starts; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: DMChannelCallViewModel

    companion object {
        const val NONE = 0
    }

    /**
     * Declared final with an empty body, so contact selection does nothing in any PTT subclass.
     */
    final override fun onContactSelected(contact: STWSingleContact?, contactNumber: String?) {

    }

    /**
     * Returns string-resource labels, not permission names, for each missing permission. With
     * RECORD_AUDIO granted and READ_PHONE_STATE missing, the list holds one entry; with both
     * granted, it is empty.
     */
    final override fun getNeededPermissions(): MutableList<String> {
        val permissionNeeded = ArrayList<String>()
        if (!PermissionChecker.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
            permissionNeeded.add(getString(R.string.record_audio_permission))
        }
        if (!PermissionChecker.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            permissionNeeded.add(getString(R.string.read_phone_state))
        }
        return permissionNeeded
    }

    override fun onCreate(listener: Bundle?) {
        super.onCreate(listener)
        STWLoggerHelper.LOGGER.d(Pair.create("BasePttActivity", "onCreate"), "PTT_CALL", "BaseGroupVoIPActivity is created")
        // Must run before every block below, since they all read viewModel or its host.
        viewModel = createViewModel(intent.extras) as DMChannelCallViewModel
        val activeCall = viewModel.callData.currentCall

        // The new-call listener is registered only when a current call already exists; otherwise
        // only a warning is logged and no listener is attached.
        if (activeCall != null) {
            viewModel.listenToNewCallActive { DispatchLambda(11, this, activeCall)(it) }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePttActivity", "setTempCallId"), "PTT_CALL", "the call is null")
        }


        // These type checks are independent rather than else-branches, so a view implementing
        // several contracts gets every matching setup.
        if (getBaseVoipView() is AmbientVolumeContract) {
            val participantListAdapter = ParticipantListAdapter(this)

            if (getBaseVoipView() is CallPresenterView) {
                // The size listener is attached only when the ambient view is also a
                // CallPresenterView.
                participantListAdapter.sizeListener = { position, count -> ActionDispatcher(this, 2)(position, count) }
            }
            (getBaseVoipView() as AmbientVolumeContract).setUpAdapter(participantListAdapter)

            //LoadListOfSubscribers//
            lifecycleScope.launchWhenStarted {
                // collectLatest cancels unfinished handling of an older list when a newer one
                // arrives; toMutableList hands the adapter a fresh list on each emission.
                viewModel.callState
                    .collectLatest { participants ->
                        //UpdateUI
                        participantListAdapter.submitList(participants.toMutableList())
                    }
            }
        }
        //LoadPhoto//

        if (getBaseVoipView() is CallPresenterView) {
            lifecycleScope.launchWhenStarted {
                viewModel.host.sessionState.collectLatest { photoUri ->
                    LogMessageBuilder.logValue("photoUri: ", photoUri, STWLoggerHelper.LOGGER, Pair.create("BasePttActivity", "initEvents"), "PTT_CALL")
                    // photoEnabled is read on every emission, so a changed setting applies from
                    // the next photo URI; a null URI passes null to setBackgroundImage.
                    if (viewModel.host.settings.photoEnabled.value) {
                        (getBaseVoipView() as CallPresenterView).setBackgroundImage(photoUri?.let { Uri.parse(it) })
                    }
                }
            }
        }

        if (getBaseVoipView() is WalkieTalkieView) {

            lifecycleScope.launchWhenStarted {
                // combine waits until both flows have emitted, then calls onPttStateChanged with
                // the latest pair whenever either changes; collect() only keeps the pipeline
                // running.
                combine(viewModel.host._callUiState, viewModel.contactsFlow) { floorState, callEvents ->
                    onPttStateChanged(floorState, callEvents)
                }.collect()
            }

            // members
            val broadcastInfo = viewModel.host.floorConfig
            // Direct mode is sampled once here into a new MutableStateFlow, so later changes to
            // STWCallApi are not reflected unless something writes to this flow.
            val pttUiData = PttUiData(
                viewModel.host.pushButtonState,
                viewModel.host.participantCount,
                viewModel.host.callMode,
                broadcastInfo,
                viewModel.host.recordingState,
                MutableStateFlow(STWCallApi.isDirectModeActive()),
                null
            )

            val fragmentManager = supportFragmentManager

            // views
            val walkieTalkieView = getBaseVoipView() as WalkieTalkieView

            //PushButton
            val pushButton: MvvmPTTButton = walkieTalkieView.getPushButton()
            pushButton.initialize(pttUiData, this)
            // In broadcast mode the button is initialized but gets no listeners.
            if (!broadcastInfo.isBroadcast) {
                val repo = viewModel.host
                val floorCallback = DispatchLambda(repo, this, TeldaNiaUIBuilder.build())
                pushButton.setUpListeners(
                    DispatchingCallable(9, viewModel.host, fragmentManager),
                    { action -> floorCallback(action) }
                )
            }
        }
    }

    /**
     * Shows one pair of floor signal and call state (the kept-out decompiled frame
     * app/ptt2/PttUiEventHandler.java): a stopped call shows its stop reason on ambient views; a
     * denied floor goes to the participant-state queue of an [AmbientStoppedContract] view; an idle
     * floor in a held call shows the hold state and in a reconnecting call the reconnection when
     * the call listener can; everything else sets the push button.
     */
    private fun onPttStateChanged(signal: Signal, event: CallState) {
        STWLoggerHelper.LOGGER.d(Pair.create("BasePttActivity", "initEvents"), "PTT_CALL", "pttUiEvents: $signal")
        val view = getBaseVoipView()
        // Branch order matters. A Stopped call wins over any floor signal, and for an idle floor
        // in a call that is both on hold and reconnecting, the hold branch runs and onReconnected
        // is never called.
        when {
            event is Stopped -> if (view is AmbientListeningStateContract) setSessionStopped(event.reason)
            signal is FloorDeniedPttState -> if (view is AmbientStoppedContract) view.onParticipantUpdate(signal, this)
            signal is FloorIdlePttState && event is InCall && event.onHold -> {
                val listener = callEventListener
                // Without a CallStateCallback listener, the held call falls back to a plain
                // push-button update.
                if (listener is CallStateCallback) listener.onHold() else (view as WalkieTalkieView).setPushButtonState(signal, false)
            }
            // With a null callEventListener this branch does nothing.
            signal is FloorIdlePttState && event is InCall && event.reconnecting -> callEventListener?.onReconnected()
            else -> (view as WalkieTalkieView).setPushButtonState(signal, false)
        }
    }

    final override fun onDestroy() {
        STWLoggerHelper.LOGGER.d(Pair.create("BasePttActivity", "onDestroy"), "PTT_CALL", "reset TempCallId in preference")
        // The stored call id is emptied before super.onDestroy runs.
        PreferenceHelper.getPreferences(this).putString("temp_active_call_id", "")
        super.onDestroy()
    }


}
