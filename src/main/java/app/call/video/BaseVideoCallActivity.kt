/*
 * Sets up a video call screen on top of a VoIP activity. onCreate builds the view model from the
 * intent extras, then starts collectors for call events and participant states, plus contact and
 * transfer state collectors only when baseVoipView implements the matching interface. onStart and
 * onStop pair up to show and then hide a floating camera preview whose surface is routed to the
 * current call. onResume reattaches the wide preview as the call's display while a call is in
 * progress. videoCallViewModel is assigned in onCreate, and every other method here reads it.
 */
package app.call.video

import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.dispatch2.VideoCallControlsSetupTask
import videostreaming2.SurfaceCallback
import app.category.RoomCoroutineHelper
import app.contact.view.BaseContact
import app.calls.ContactCallStarter
import calling.ui.TransferCallView
import app.util.PermissionChecker
import app.viewmodel.ServiceClient
import app.voip5.BaseVoipActivity
import com.dormeren.smartms.R
import app.callstate.InCall
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview

abstract class BaseVideoCallActivity : BaseVoipActivity() {
    override fun handleTransfer() {
        // A transfer starts only when the view model returns a first attending identifier; on null
        // nothing happens. The current call's session identifier is passed through as it is, or as
        // null when there is no current call.
        videoCallViewModel.getFirstAttendingIdentifier()
            ?.let { objId ->
                ContactCallStarter.startCall(
                    this,
                    this,
                    null,
                    9,
                    arrayListOf(objId),
                    false,
                    null,
                    videoCallViewModel.config.currentCall?.sessionIdentifier,
                    true,
                    2304,
                    false,
                    VideoCallCallbacks(this, 2),
                )
            }
    }

    override fun onContactSelected(
        contact: STWSingleContact?,
        contactDisplayName: String?
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseVideoCallActivity", "updateContactNameBySTWContact"),
            "VIDEO_CALL",
            "contact: $contact"
        )
        // The generic callee views and the video-specific name are both updated, and a null
        // display name becomes an empty string. The cast throws ClassCastException if baseVoipView
        // is not a VoIPVideoCallView.
        this.baseVoipView.setUpSingleCalleeView(contact)
        this.baseVoipView.setUpSingleCalleeNameView(
            contact,
            contactDisplayName.orEmpty(),
            false
        )
        (this.baseVoipView as VoIPVideoCallView).setUpContactName(contact, contactDisplayName.orEmpty())
    }

    /**
     * Returns the user-facing message for each missing permission, not the permission names, in
     * the order microphone, phone state, camera. An empty list means all three are granted.
     */
    override fun getNeededPermissions(): List<String> {
        val permissions: MutableList<String> = ArrayList<String>()
        if (!PermissionChecker.checkPermission(this, "android.permission.RECORD_AUDIO")) {
            permissions.add(this.getString(R.string.permission_microphone_message))
        }
        if (!PermissionChecker.checkPermission(this, "android.permission.READ_PHONE_STATE")) {
            permissions.add(this.getString(R.string.permission_phone_state_message))
        }
        if (!PermissionChecker.checkPermission(this, "android.permission.CAMERA")) {
            permissions.add(this.getString(R.string.permission_camera_message))
        }
        return permissions
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseVideoCallActivity", "onCreate"), "VIDEO_CALL", "create the BaseVideoCallActivity"
        )
        // Must run before the collectors below, because they read videoCallViewModel. The cast
        // throws if createViewModel returns another type.
        this.videoCallViewModel = this.createViewModel(intent.extras) as ServiceClient
        // launchWhenStarted suspends these collectors while the activity is below STARTED and lets
        // them continue once it is started again.
        lifecycleScope.launchWhenStarted { VideoCallStateCollector(this@BaseVideoCallActivity).collectCallEvents() }
        lifecycleScope.launchWhenStarted { ParticipantStateCollector(this@BaseVideoCallActivity).collectParticipantStates() }
        // Each of these two checks is independent, so a view can get both collectors, one of them,
        // or neither.
        if (this.baseVoipView is BaseContact) {
            RoomCoroutineHelper.collectStateFlowOnLifecycle(
                this, this.videoCallViewModel.config.contactState,
                ContactStateCollector(this)
            )
        }
        if (this.baseVoipView is TransferCallView) {
            RoomCoroutineHelper.collectStateFlowOnLifecycle(
                this, this.videoCallViewModel.callStateFlow,
                TransferStateCollector(this)
            )
        }

        this.permissionCallback = VideoCallCallbacks(this, 0)
        this.fallbackCallback = VideoCallControlsSetupTask(this)
    }

    override fun onResume() {
        super.onResume()
        // The wide preview is reattached only while the pending state is InCall. The casts assume
        // a VoIPVideoCallView view and an STWFreeCall call.
        if (this.videoCallViewModel.pendingCallStateFlow.value is InCall) {
            val widePreview = (this.baseVoipView as VoIPVideoCallView).widePreview
            val callData = this.videoCallViewModel.config.currentCall
            if (callData != null) {
                (callData as STWFreeCall).setDisplay(widePreview)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseVideoCallActivity", "onStart"), "VIDEO_CALL", "start the BaseVideoCallActivity"
        )
        val callState = this.videoCallViewModel.pendingCallStateFlow.value
        // The preview is requested only when none exists yet and the call is not reconnecting.
        // Without a session identifier, floatingPreview stays null and nothing is shown.
        if (callState is InCall && this.floatingPreview == null && !callState.reconnecting) {
            val sessionId: String? = this.videoCallViewModel.config.currentCall?.sessionIdentifier
            this.floatingPreview = if (sessionId != null) {
                VoIPVideoCallView.requestFloatingCameraPreview(
                    this,
                    sessionId
                )
            } else {
                null
            }
            val floatingPreview = this.floatingPreview
            if (floatingPreview != null) {
                // The callback reads the current call when a surface arrives, not when it is
                // created here, so if the call is gone by then the surface is simply ignored.
                floatingPreview.setViewVisibility(
                    View.VISIBLE,
                    SurfaceCallback { surface -> (this.videoCallViewModel.config.currentCall as STWFreeCall?)?.setPreviewDisplay(surface) }
                )
            }
        }
    }

    override fun onStop() {
        super.onStop()
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseVideoCallActivity", "onStop"), "VIDEO_CALL", "stop the VideoCallActivity"
        )
        // Hides the preview and then clears the reference, so the next onStart requests a fresh
        // one.
        if (floatingPreview != null) {
            floatingPreview!!.setViewVisibility(View.INVISIBLE, null)
        }
        floatingPreview = null
    }

    /**
     * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var videoCallViewModel: ServiceClient

    var floatingPreview: FloatingCameraPreview? = null

    companion object {
        /** The accept button's state before any update (read by VoIPVideoCallUpdater). */
        const val INITIAL_STATE = 0
    }
}
