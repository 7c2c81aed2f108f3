package com.dormeren.smartms.call.features.videocall.activity

import app.dispatch2.CameraToggleTask
import android.os.Bundle
import android.util.Pair
import app.viewmodel.ServiceClient
import app.viewmodel.CallViewModelFactory
import app.call.video.BaseVideoCallActivity
import app.ui.click.VideoCallClickListener
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormeren.smartms.R
import voip.viewmodel.BaseVoIPViewModel
import calling.ui.BaseCallback
/**
 * Video call screen on the call base layout (a ConstraintLayout root) whose view model is the
 * ServiceClient CallViewModelFactory builds.
 */
class VideoCallActivity : BaseVideoCallActivity() {

    private lateinit var callLayout: ConstraintLayout
    private var viewModel: ServiceClient? = null

    override fun getCallLayout() = callLayout

    /**
     * The cast throws if the factory returns anything other than a ServiceClient; the result is
     * kept so this activity can use the concrete type.
     */
    override fun createViewModel(bundle: Bundle?): BaseVoIPViewModel {
        viewModel =
            CallViewModelFactory().createViewModel(this, bundle) as ServiceClient
        return viewModel as ServiceClient
    }

    override fun createVoipView(): BaseCallback {
        return VoIPVideoCallView(this)
    }

    override fun onCreate(bundle: Bundle?) {
        // The layout is inflated before super.onCreate because getCallLayout reads callLayout
        // and lateinit would throw if it were read before being set.
        callLayout = layoutInflater.inflate(R.layout.activity_call_voip_base_layout, null, false) as ConstraintLayout
        super.onCreate(bundle)
        setContentView(callLayout)
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                VideoCallActivity::class.java.simpleName, "onCreate"
            ), "VIDEO_CALL", "create the VideoCallActivity"
        )
        (getBaseVoipView() as VoIPVideoCallView).let { callView ->
            callView.binding.keypadButton.setOnClickListener(
                VideoCallClickListener(
                    callView, { CameraToggleTask(this@VideoCallActivity)() }, 0
                )
            )
        }
    }
}
