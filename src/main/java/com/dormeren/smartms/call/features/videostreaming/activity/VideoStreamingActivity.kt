/*
 * Video streaming call screen that builds a VideoStreamingViewModel through CallViewModelProvider,
 * shows a VoIPVideoStreamCallView and wires back, fallback and call-accept handling in onCreate.
 * It lists no runtime permissions and instead asks for drawing over other apps, holding the
 * caller's callback until the settings screen returns through onActivityResult.
 */
package com.dormeren.smartms.call.features.videostreaming.activity

import androidx.constraintlayout.widget.ConstraintLayout
import app.dispatch2.StreamingScreenCloseTask
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Pair
import com.dormeren.smartms.call.features.videostreaming.view.VoIPVideoStreamCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.R
import dialogs.DialogHelper
import app.util.OverlayPermissionClickListener
import videostreaming.activity.callback.VideoStreamingStarter
import videostreaming.VideoStreamingViewModel
import app.call.viewmodel.CallViewModelProvider
import app.voip5.BaseVoipActivity
import voip.viewmodel.BaseVoIPViewModel
import calling.ui.BaseCallback
class VideoStreamingActivity : BaseVoipActivity() {

    private lateinit var callLayout: ConstraintLayout
    /**
     * Set only in createViewModel; onCreate reads it after super.onCreate, so it throws there if
     * createViewModel has not run by then.
     */
    internal lateinit var callViewModel: VideoStreamingViewModel
    private var callView: VoIPVideoStreamCallView? = null
    /** The callback of the overlay request waiting for the overlay settings screen to return. */
    private var overlayCallback: ((isGranted: Boolean) -> Unit)? = null

    override fun getCallLayout() = callLayout

    /**
     * The cast throws if the provider returns any other view model type.
     */
    override fun createViewModel(bundle: Bundle?): BaseVoIPViewModel {
        callViewModel =
            CallViewModelProvider(1).createViewModel(
                this,
                bundle
            ) as VideoStreamingViewModel
        return callViewModel
    }

    override fun createVoipView(): BaseCallback {
        return VoIPVideoStreamCallView(this)
    }

    /**
     * Both calls cast the base view, so they throw if it is not the streaming view; a null reason
     * is passed on as an empty string.
     */
    override fun onContactSelected(contact: STWSingleContact?, reason: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VideoStreamingActivity", "observeCallee"), "VIDEO_STREAMING_CALL",
            "contact: $contact"
        )
        (getBaseVoipView() as VoIPVideoStreamCallView).setUpSingleCalleeView(contact)
        (getBaseVoipView() as VoIPVideoStreamCallView).setUpSingleCalleeNameView(
            contact,
            reason ?: "",
            false
        )
    }

    override fun getNeededPermissions(): List<String> {
        return listOf()
    }

    override fun onCreate(bundle: Bundle?) {
        // callLayout is set and shown before super.onCreate, so getCallLayout does not hit an
        // unset lateinit field if it is read during super.onCreate.
        callLayout = layoutInflater.inflate(R.layout.activity_call_voip_base_layout, null, false) as ConstraintLayout
        setContentView(callLayout)
        super.onCreate(bundle)
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                VideoStreamingActivity::class.java.simpleName, "onCreate"
            ), "VIDEO_STREAMING_CALL", "VideoStreamingActivity is created"
        )
        callView = (getBaseVoipView() as VoIPVideoStreamCallView)
        // Closing runs a StreamingScreenCloseTask for this activity; back presses and accepting
        // the call use VideoStreamingStarter instances that differ only in their Int argument.
        fallbackCallback = { StreamingScreenCloseTask(this)() }
        backCallback = VideoStreamingStarter(this, 0)
        callViewModel.repository.acceptCallHandler = VideoStreamingStarter(this, 1)
    }

    /**
     * When overlay drawing is not allowed a dialog is shown, and the callback gets the result when
     * the overlay settings screen it opens returns; when it is allowed the callback gets true at once.
     */
    override fun requestNeededPermissions(callback: ((isGranted: Boolean) -> Unit)?) {
        if (!Settings.canDrawOverlays(this)) {
            // A second request made before the settings screen returns replaces this callback, and
            // the earlier one is never called.
            overlayCallback = callback
            DialogHelper.showDialog(
                this,
                2132019350,
                2132019349,
                2132017770,
                0,
                true,
                OverlayPermissionClickListener(this, 768),
                null
            )
        } else {
            callback?.invoke(true)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The overlay settings screen (request 768) sets no result: whether drawing over other
        // apps is now allowed is the outcome.
        if (requestCode == 768) {
            overlayCallback?.invoke(Settings.canDrawOverlays(this))
            // Cleared so a later result for the same request code cannot call it twice.
            overlayCallback = null
        }
    }


}
