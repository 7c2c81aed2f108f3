package com.dormeren.smartms.call.features.externalcall.activity

import android.os.Bundle
import app.call.outgoing2.CallOutViewModelFactory
import app.livecall.BaseLiveCallActivity
import calling.ui.BaseCallback
import com.dormeren.smartms.call.features.externalcall.view.VoIPLiveCallOutView
import voip.viewmodel.BaseVoIPViewModel

/**
 * Screen of a call-out (a call to an external number): the call-out view over the view model
 * CallOutViewModelFactory builds from the intent extras.
 */
class LiveCallOutActivity : BaseLiveCallActivity() {

    override fun createViewModel(extras: Bundle?): BaseVoIPViewModel =
        CallOutViewModelFactory().createViewModel(this, extras) as BaseVoIPViewModel

    override fun createVoipView(): BaseCallback = VoIPLiveCallOutView(this)
}
