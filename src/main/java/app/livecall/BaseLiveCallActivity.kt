/*
 * Drives the screen of a one-to-one live call. onCreate inflates the shared call layout, builds
 * the view model from the intent extras, and starts coroutines on lifecycleScope that feed the
 * view model's flows into the call view. The transfer state, the calling animation and the contact
 * callbacks apply only when baseVoipView has the matching type. handleTransfer, onContactSelected
 * and handleNewIntent can read viewModel, which onCreate assigns only after super.onCreate, so
 * calling them earlier throws.
 */
package app.livecall

import com.dormeren.smartms.R

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.category.RoomCoroutineHelper
import app.callstate.InCall
import app.contacts3.ContactCallback
import app.eventqueue.AllowedFeatureHandler
import app.eventqueue.FeatureRuleChecker
import app.util.PermissionChecker
import app.voip5.BaseVoipActivity
import calling.ui.TransferCallView
import com.dormeren.smartms.call.features.livecall.view.VoIPLiveCallView
import com.dormeren.smartms.call.features.externalcall.view.VoIPLiveCallOutView
import app.calls.ContactCallStarter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import voip.viewmodel.BaseVoipOneToOneViewModel

/**
 * Call screen for one-to-one live calls. FeatureRuleChecker is delegated to AllowedFeatureHandler,
 * and calculateAllowedFeatureList forwards every flag unchanged to that same object.
 */
abstract class BaseLiveCallActivity : BaseVoipActivity() , FeatureRuleChecker by AllowedFeatureHandler.INSTANCE {
    /**
     * Assigned in onCreate from createViewModel, and reading it before then throws
     * UninitializedPropertyAccessException. The cast there throws ClassCastException if
     * createViewModel returns a view model of another type.
     */
    lateinit var viewModel: BaseVoipOneToOneViewModel
    /**
     * Root of activity_call_voip_base_layout, assigned once in onCreate and returned by
     * getCallLayout.
     */
    private lateinit var callLayout: ConstraintLayout


    override fun calculateAllowedFeatureList(
        callees: List<*>,
        isRecordPermissionGranted: Boolean,
        isCameraPermissionGranted: Boolean,
        isVideoCallAllowed: Boolean,
        isHoldAllowed: Boolean,
        isTransferAllowed: Boolean,
        isAddCalleeAllowed: Boolean,
        callIn: Boolean,
        isEmergencyCallAllowed: Boolean,
        isAudioCallAllowed: Boolean,
        isContactCallEnabled: Boolean
    ): List<*> {
        return AllowedFeatureHandler.INSTANCE.calculateAllowedFeatureList(
            callees,
            isRecordPermissionGranted,
            isCameraPermissionGranted,
            isVideoCallAllowed,
            isHoldAllowed,
            isTransferAllowed,
            isAddCalleeAllowed,
            callIn,
            isEmergencyCallAllowed,
            isAudioCallAllowed,
            isContactCallEnabled
        )
    }

    override fun getCallLayout(): ConstraintLayout {
        return callLayout
    }
    /**
     * Returns the toast text for each permission not yet granted, audio first and then phone
     * state. An empty list means both RECORD_AUDIO and READ_PHONE_STATE are held.
     */
    override fun getNeededPermissions(): MutableList<String> {
        val list = mutableListOf<String>()
        if (!PermissionChecker.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
            list.add(getString(R.string.permission_audio_toast))
        }
        if (!PermissionChecker.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            list.add(getString(R.string.permission_phone_toast))
        }
        return list
    }

    /**
     * Starts a call to the first attending party and passes the active call's session identifier,
     * which is null when there is no active call. Nothing happens when there is no attending
     * identifier. The numeric and boolean arguments are passed as literals.
     */
    override fun handleTransfer() {
        viewModel.getFirstAttendingIdentifier()?.let { idToTransfer ->
            val contact = arrayListOf(idToTransfer)
            ContactCallStarter.startCall(
                this,
                this,
                null,
                9,
                contact,
                false,
                null,
                viewModel.getActiveCall()?.sessionIdentifier,
                true,
                2304,
                true,
                CallResultLambda(1, this)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is inflated with no parent, so its root's layout params are not resolved
        // against a container. The elvis turns a null result into an explicit
        // NullPointerException, and the cast below throws if the layout's root is not a
        // ConstraintLayout.
        val rootView = layoutInflater.inflate(R.layout.activity_call_voip_base_layout, null, false)
            ?: throw NullPointerException("rootView")
        // callLayout is set before super.onCreate so that getCallLayout, which reads this lateinit,
        // does not throw if it is called during it.
        callLayout = rootView as ConstraintLayout
        super.onCreate(savedInstanceState)
        setContentView(callLayout)
        STWLoggerHelper.LOGGER.i(Pair.create("BaseLiveCallActivity", "onCreate"), "VOIP", "BaseLiveCallActivity is created")
        // This must follow super.onCreate and come before the collectors below, because they all
        // dereference viewModel.
        viewModel = createViewModel(intent.extras) as BaseVoipOneToOneViewModel
        // The view model's store (ComponentHolder: the secondary free-call session is live) switches the
        // view between its one-session and two-session layouts.
        lifecycleScope.launch {
            PendingCollectLambda(this@BaseLiveCallActivity)(this)
        }
        lifecycleScope.launch {
            EventsCollectLambda(this@BaseLiveCallActivity)(this)
        }
        // The transfer collector is registered only if the view is a TransferCallView at this
        // point.
        if (baseVoipView is TransferCallView) {
            RoomCoroutineHelper.collectSharedFlowOnLifecycle(
                this,
                viewModel.callStateFlow,
                ::audioStateSuspendLambda
            )
        }
        lifecycleScope.launch {
            viewModel.freeCallStateFlow.collect {
                when (it) {
                    FreeCall.Completed -> {}
                    FreeCall.Idle -> {}
                    // Only InProgress has an effect: it starts the calling animation on the main
                    // thread and is skipped if the activity is already destroyed. Completed and
                    // Idle are ignored, so nothing in this collector stops the animation.
                    FreeCall.InProgress -> if (!isDestroyed) withContext(Dispatchers.Main){startFreeCallAnimation()}
                }
            }
        }

        (baseVoipView as? ContactCallback)?.onListenerDetached {
            LiveCallLambda(0, this@BaseLiveCallActivity)()
        }
        (baseVoipView as? ContactCallback)?.onListenerAttached {
            LiveCallLambda(1, this@BaseLiveCallActivity)()

        }

        lifecycleScope.launch {
            // observeOtherParties runs each time the activity reaches STARTED and is cancelled
            // when it falls below. Going to the background and returning therefore starts a fresh
            // observation.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.observeOtherParties(this, this@BaseLiveCallActivity)
            }
        }

    }

    /**
     * The call view's calling animation (its three dots), started while the free call is being
     * placed or rings (freeCallStateFlow InProgress).
     */
    fun startFreeCallAnimation() {
        // Views of any other type get no animation.
        when (val view = baseVoipView) {
            is VoIPLiveCallView -> view.startThreeDotAnimation()
            is VoIPLiveCallOutView -> view.startThreeDotAnimation()
        }
    }

    override fun onContactSelected(it: STWSingleContact?, currentUserType: String?) {
        // The log entry uses the observeOtherParties tag.
        STWLoggerHelper.LOGGER.i(Pair.create("BaseLiveCallActivity", "observeOtherParties"), "VOIP", "contact: ${it?.contactId}")
        (baseVoipView as? ContactCallback)?.let { contactCallback ->
            it?.let {
                // For a ContactCallback view, a non-null contact is first passed to
                // onContactRemoved, and a null user type is sent as an empty string.
                contactCallback.onContactRemoved(it, currentUserType ?: "")
            }
        }
        // This runs even when the contact is null. The name view gets the same empty-string
        // fallback, and isCallIn is false when there is no active call.
        baseVoipView.setUpSingleCalleeView(it)
        val call = viewModel.getActiveCall()
        baseVoipView.setUpSingleCalleeNameView(it, currentUserType ?: "", call?.isCallIn ?: false)
    }


    /**
     * One case is handled here: the intent's call_id is one of exactly two live audio calls with
     * callStatus 3, and that call is on hold. The other of the two calls is then taken off hold
     * through callData. Every other intent, including one without call_id, goes to
     * super.handleNewIntent.
     */
    override fun handleNewIntent(intent: Intent) {
        // check if this is onHold case
        val incomingCallId = intent.extras?.getString("call_id")
        val isHandled = if (incomingCallId != null) {
            val callStateRepository = viewModel.callData
            val liveCalls =
                STWCallApi.allLiveAudioCalls().filter { callState -> callState.callStatus == 3 }.takeIf {
                    it.size == 2
                }
            if (
                liveCalls != null
                && incomingCallId in liveCalls.map { it.sessionIdentifier }
                && STWCallApi.getCallWithId(incomingCallId)?.isSessionOnHold == true
            ) {
                val otherCall = liveCalls.firstOrNull { it.sessionIdentifier != incomingCallId }
                if (otherCall != null) {
                    callStateRepository.unHoldCall(
                        this,
                        otherCall.sessionIdentifier
                    )

                    // handled here, so super is not called
                    true
                } else {
                    false
                }
            } else {
                false
            }
        } else {
            false
        }
        if (!isHandled) {
            super.handleNewIntent(intent)
        }
    }

    /**
     * The call-state value for a TransferCallView (collected in onCreate): while the call is
     * connected (pending state InCall) it tells the view whether a transfer is available; in any
     * other state the value is dropped — the step BaseVideoCallActivity's TransferStateCollector
     * takes for a video call.
     */
    private suspend fun audioStateSuspendLambda(enabled: Boolean) {
        // The cast relies on onCreate registering this collector only for a TransferCallView.
        if (viewModel.pendingCallStateFlow.value is InCall) {
            (baseVoipView as TransferCallView).onTransferAvailable(enabled)
        }
    }

    companion object {
        const val UNSET = 0
    }
}
