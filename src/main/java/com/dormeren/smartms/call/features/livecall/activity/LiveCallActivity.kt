package com.dormeren.smartms.call.features.livecall.activity

import android.os.Bundle
import app.call.freecall.FreeCallVMFactory
import app.livecall.BaseLiveCallActivity
import calling.ui.BaseCallback
import com.dormeren.smartms.call.features.livecall.view.VoIPLiveCallView
import voip.viewmodel.BaseVoIPViewModel

/**
 * Screen of a one-to-one (free) call, incoming or outgoing: the live call view over the view model
 * FreeCallVMFactory builds from the intent extras (a "call_id", or the outgoing call's recipient).
 */
class LiveCallActivity : BaseLiveCallActivity() {

    override fun createViewModel(extras: Bundle?): BaseVoIPViewModel =
        FreeCallVMFactory().createViewModel(this, extras) as BaseVoIPViewModel

    override fun createVoipView(): BaseCallback = VoIPLiveCallView(this)
}
