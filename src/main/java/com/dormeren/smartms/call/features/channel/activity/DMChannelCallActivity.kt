package com.dormeren.smartms.call.features.channel.activity

import android.os.Bundle
import android.util.Pair
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.call.viewmodel.CallViewModelProvider
import app.callbacks.ActionDispatcher
import app.dispatch2.DirectModeExitTask
import app.ptt2.BasePttActivity
import app.ptt2.ViewModelStateCollector
import calling.ui.BaseCallback
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.channel.view.VoIPChannelCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.ToggleStateListener
import voip.viewmodel.BaseVoIPViewModel

/**
 * Screen of a direct-mode channel call: the channel call view over the direct-mode channel view
 * model (CallViewModelProvider kind 2 gives it while direct mode is active). Its direct-mode button
 * leaves direct mode and closes the screen (DirectModeExitTask).
 */
class DMChannelCallActivity : BasePttActivity() {
    private lateinit var callLayout: ConstraintLayout
    lateinit var channelCallView: VoIPChannelCallView

    override fun getCallLayout(): ConstraintLayout = callLayout

    override fun createViewModel(extras: Bundle?): BaseVoIPViewModel =
        CallViewModelProvider(2).createViewModel(this, extras) as BaseVoIPViewModel

    override fun createVoipView(): BaseCallback = VoIPChannelCallView(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must exist before super.onCreate, which attaches the call view to it.
        callLayout = layoutInflater.inflate(R.layout.activity_call_voip_base_layout, null, false) as ConstraintLayout
        super.onCreate(savedInstanceState)
        setContentView(callLayout)
        STWLoggerHelper.LOGGER.i(Pair.create("DMChannelCallActivity", "onCreate"), "CHANNEL_CALL", "create the DMChannelCallActivity")
        channelCallView = getBaseVoipView() as VoIPChannelCallView
        channelCallView.binding.directModeButton.setOnClickListener { DirectModeExitTask(this)() }
        // Switching the direct-mode channel off stops its call (ActionDispatcher kind 4).
        channelCallView.binding.channelToggle.setOnCheckedChangeListener(ToggleStateListener { isChecked, callback -> ActionDispatcher(this, 4)(isChecked, callback) })
        lifecycleScope.launchWhenStarted { ViewModelStateCollector(this@DMChannelCallActivity).collect() }
    }
}
