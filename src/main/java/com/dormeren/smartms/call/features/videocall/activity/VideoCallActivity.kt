package com.dormeren.smartms.call.features.videocall.activity

import app.dispatch2.ViewActionTask
import android.os.Bundle
import android.util.Pair
import callmodel.CallViewModel
import app.viewmodel.CallViewModelFactory
import app.call.video.BaseVideoCallActivity
import app.ui.click.VideoCallClickListener
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.provider.VideoCallControlsBinding
import voip.viewmodel.BaseVoIPViewModel
import calling.ui.BaseCallback
/**
 * Video call screen whose layout comes from VideoCallControlsBinding and whose view model is a
 * CallViewModel.
 */
class VideoCallActivity : BaseVideoCallActivity() {

    private lateinit var binding: VideoCallControlsBinding
    private var viewModel: CallViewModel? = null

    override fun getCallLayout() = binding.root

    /**
     * The cast throws if the factory returns anything other than a CallViewModel; the result is
     * kept so this activity can use the concrete type.
     */
    override fun createViewModel(bundle: Bundle?): BaseVoIPViewModel {
        viewModel =
            CallViewModelFactory().createViewModel(this, bundle) as CallViewModel
        return viewModel as CallViewModel
    }

    override fun createVoipView(): BaseCallback {
        return VoIPVideoCallView(this)
    }

    override fun onCreate(bundle: Bundle?) {
        // The binding is inflated before super.onCreate because getCallLayout reads binding.root
        // and lateinit would throw if it were read before being set.
        binding = VideoCallControlsBinding.inflate(layoutInflater)
        super.onCreate(bundle)
        setContentView(binding.root)
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                VideoCallActivity::class.java.simpleName, "onCreate"
            ), "VIDEO_CALL", "create the VideoCallActivity"
        )
        (getBaseVoipView() as VoIPVideoCallView).let { callView ->
            callView.binding.keypadButton.setOnClickListener(
                VideoCallClickListener(
                    callView, ViewActionTask(this@VideoCallActivity, 3), 0
                )
            )
        }
    }
}
