/*
 * Collects the activity view model's canSendRenvaVelRequestToContact flow, passing each Boolean to
 * an EnableButtonCollector built from the activity and null.
 */
package app.call.renvavel

import com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity.SelectForRenvaVelRequestActivity
import kotlinx.coroutines.flow.collectLatest

class RenvaVelContactCollector(private val activity: SelectForRenvaVelRequestActivity) {

    suspend fun collect() {
        // collectLatest cancels a still-running handler call when a newer value arrives.
        activity.viewModel.canSendRenvaVelRequestToContact.collectLatest(
            EnableButtonCollector(
                activity, null
            ) as suspend (Boolean) -> Unit
        )
    }

}
