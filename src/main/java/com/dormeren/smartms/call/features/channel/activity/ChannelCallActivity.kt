package com.dormeren.smartms.call.features.channel.activity

import android.os.Bundle
import android.util.Pair
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.call.viewmodel.CallViewModelProvider
import app.callbacks.ActionDispatcher
import app.emergency.EmergencyBuilderImpl
import app.ptt2.ChannelCallAction
import app.ptt2.ChannelCallInitializer
import app.ptt2.ChannelEmergencyStateObserver
import app.ptt4.BasePttActivity
import call.channel.actions.CallClickListener
import calling.ui.BaseCallback
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.channel.view.VoIPChannelCallView
import com.dormeren.smartms.emergency.view.EmergencyHeaderBar
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.ToggleStateListener
import voip.viewmodel.BaseVoIPViewModel

/**
 * Screen of a channel call (the "call_id" extra names the channel session): the channel call view
 * over the channel view model (CallViewModelProvider kind 2). In direct mode DMChannelCallActivity
 * takes its place.
 */
class ChannelCallActivity : BasePttActivity() {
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
        STWLoggerHelper.LOGGER.i(Pair.create("ChannelCallActivity", "onCreate"), "CHANNEL_CALL", "create the ChannelCallActivity")
        channelCallView = getBaseVoipView() as VoIPChannelCallView
        buildEmergencyCallButton()
        channelCallView.binding.emergencyEndButton.setOnClickListener(CallClickListener(channelCallView, ChannelCallAction(this, 3)))
        channelCallView.binding.optionsMenuButton.setOnClickListener(CallClickListener(ChannelCallAction(this, 0), channelCallView))
        channelCallView.binding.directModeButton.setOnClickListener { ChannelCallAction(this, 4)() }
        // Switching the channel off asks to disconnect from it (ActionDispatcher kind 3).
        channelCallView.binding.channelToggle.setOnCheckedChangeListener(ToggleStateListener { isChecked, callback -> ActionDispatcher(this, 3)(isChecked, callback) })
        lifecycleScope.launchWhenStarted { ChannelCallInitializer(this@ChannelCallActivity)(this) }
        lifecycleScope.launchWhenStarted { ChannelEmergencyStateObserver(this@ChannelCallActivity)(this) }
    }

    /** Puts the emergency call button in the channel view on the first call, refreshes it afterwards. */
    fun buildEmergencyCallButton() {
        val builder = emergencyBuilder
        if (builder != null) {
            builder.refresh()
            return
        }
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyBuilderImpl", "buildEmergencyCallButton"), "EMERGENCY",
            "init build emergency for the channel call view")
        val headerBar = EmergencyHeaderBar(this)
        channelCallView.binding.emergencyWidgetContainer.removeAllViews()
        channelCallView.binding.emergencyWidgetContainer.addView(headerBar)
        emergencyBuilder = EmergencyBuilderImpl().apply { build(this@ChannelCallActivity, headerBar) }
    }
}
