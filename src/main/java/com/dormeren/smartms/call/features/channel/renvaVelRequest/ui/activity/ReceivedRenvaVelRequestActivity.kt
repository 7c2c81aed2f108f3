/*
 * Shows the list of received RenvaVel requests: onCreate inflates the layout, builds a
 * RenvaVelViewModel, starts its liberateUi call and subscribes the view model through STWCallApi
 * to the reach_back_request received and deleted events. Each list emitted on receivedRequests is
 * handed back to the view model together with this activity, and any emission on closeEvent
 * finishes the screen. Taps on the container go to a RenvaVelOutsideTapListener.
 */
package com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity

import android.os.Bundle
import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.call.renvavel.RenvaVelRequestAction
import app.category.RoomCoroutineHelper
import app.search.viewmodel.RenvaVelViewModel
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider
import form.widget.RenvaVelOutsideTapListener
import kotlinx.coroutines.launch

class ReceivedRenvaVelRequestActivity : OpenIdActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Both actions are built when the activity object is constructed, before onCreate runs, and
     * differ only in the index passed: 0 for the first and 1 for the second.
     */
    internal val firstListener = RenvaVelRequestAction(this, DEFAULT_VALUE)
    internal val secondListener = RenvaVelRequestAction(this, DEFAULT_VALUE + 1)
    private lateinit var viewModel: RenvaVelViewModel
    internal lateinit var binding: ReceivedRenvaVelRequestBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The log tag names SelectForRenvaVelRequestActivity although this is the
        // received-requests screen.
        var className = "SelectForRenvaVelRequestActivity"
        var methodName = "onCreate"

        STWLoggerHelper.LOGGER.i(Pair.create(className, methodName), "CALL", "Select for reach Back Request activity is created")

        ReceivedRenvaVelRequestBinding.inflate(layoutInflater).let {
            binding = it
            setContentView(binding.root)

            // Constructed directly rather than through ViewModelProvider, so every run of
            // onCreate, including one after a configuration change, gets a fresh instance.
            viewModel = RenvaVelViewModel(
                ContactMapProvider(0)
            )

            viewModel.viewModelScope.launch {
                viewModel.liberateUi()
            }

            // Subscribe for reach back notifications
            STWCallApi.subscribeFor(
                this,
                arrayOf("reach_back_request.received", "reach_back_request.deleted"),
                viewModel
            )

            RoomCoroutineHelper.collectSharedFlowOnLifecycle(this, viewModel.receivedRequests) { data ->
                viewModel.onResponseRenvaVelReceivedList(data, this@ReceivedRenvaVelRequestActivity)
            }

            // The emitted value is ignored; any emission closes the screen.
            RoomCoroutineHelper.collectSharedFlowOnLifecycle(this, viewModel.closeEvent) {
                finish()
            }

            binding.container.let { root ->
                root.setOnClickListener(RenvaVelOutsideTapListener(this))
            }
        }
    }
}
