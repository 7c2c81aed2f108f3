/*
 * Runs a broadcast call on the push-to-talk base activity. It builds a VoIPBroadcastView and a PTT
 * view model for the base. In onCreate it inflates the call layout before super.onCreate, so
 * getCallLayout has a layout to return, and then sets that layout as content.
 */
package com.dormeren.smartms.call.features.broadcast.activity

import android.os.Bundle
import android.util.Pair
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormeren.smartms.R
import calling.ui.BaseCallback
import com.dormeren.smartms.call.features.broadcast.view.VoIPBroadcastView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.ptt.viewmodel.PttInviteViewModel
import app.ptt4.BasePttActivity
import app.call.viewmodel.CallViewModelProvider
import voip.viewmodel.BaseVoIPViewModel

class BroadcastActivity : BasePttActivity() {
    private lateinit var callLayout: ConstraintLayout

    override fun getCallLayout(): ConstraintLayout {
        return callLayout
    }

    // kind 3 builds the PTT view model
    override fun createViewModel(savedInstanceState: Bundle?): BaseVoIPViewModel = CallViewModelProvider(3).createViewModel(this, savedInstanceState) as PttInviteViewModel

    override fun createVoipView(): BaseCallback = VoIPBroadcastView(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        callLayout = layoutInflater.inflate(R.layout.activity_call_voip_base_layout, null, false) as ConstraintLayout
        super.onCreate(savedInstanceState)
        setContentView(callLayout)
        STWLoggerHelper.LOGGER.i(
            Pair.create("BroadcastActivity", "onCreate"),
            "BROADCAST_CALL",
            "create the BroadcastActivity"
        )
        val voipView = baseVoipView as VoIPBroadcastView
    }
}
