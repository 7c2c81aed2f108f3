package com.dormeren.smartms.call.features.walkietalkie.activity

import android.os.Bundle
import android.util.Pair
import androidx.constraintlayout.widget.ConstraintLayout
import app.call.viewmodel.CallViewModelProvider
import app.ptt4.BasePttActivity
import calling.ui.BaseCallback
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.walkietalkie.view.VoIPWalkiesTalkieView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import voip.viewmodel.BaseVoIPViewModel

/**
 * Screen of a PTT (walkie-talkie) group call; a broadcast PTT call opens BroadcastActivity instead.
 * The view model is the PTT one (CallViewModelProvider kind 3, as BroadcastActivity).
 */
class WalkiesTalkieActivity : BasePttActivity() {
    private lateinit var callLayout: ConstraintLayout

    override fun getCallLayout(): ConstraintLayout = callLayout

    override fun createViewModel(extras: Bundle?): BaseVoIPViewModel =
        CallViewModelProvider(3).createViewModel(this, extras) as BaseVoIPViewModel

    override fun createVoipView(): BaseCallback = VoIPWalkiesTalkieView(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must exist before super.onCreate, which attaches the call view to it.
        callLayout = layoutInflater.inflate(R.layout.activity_call_voip_base_layout, null, false) as ConstraintLayout
        super.onCreate(savedInstanceState)
        setContentView(callLayout)
        STWLoggerHelper.LOGGER.i(
            Pair.create("WalkiesTalkieActivity", "onCreate"),
            "PTT_CALL",
            "create the WalkiesTalkieActivity"
        )
    }
}
