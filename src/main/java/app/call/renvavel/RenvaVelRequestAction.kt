package app.call.renvavel

import android.util.Pair
import com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity.ReceivedRenvaVelRequestActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.voip.util.ChannelSwitchActions
import voip.renvavel.RenvaVelRequestReceivedData

/**
 * The two row buttons of a received reach-back request (RenvaVelRequestAdapter's push and delete
 * callbacks, built by ReceivedRenvaVelRequestActivity): [kind] 0 is the push (answer) button, 1 the
 * delete button.
 *
 * A reach-back request is sent from a channel (its groupId is the channel's session id) and asks
 * the user to come back to it, so the answer is joining that channel: once connected, every request
 * of that channel session is answered and goes away (STWCallApi.deleteRenvaVelRequestReceivedBySessionId,
 * which dispatches "reach_back_request.deleted" per request; the screen's view model reloads on it
 * and closes when none is left). A failed connection is reported by ChannelSwitchActions and the
 * request stays. Delete drops the one request (STWCallApi.deleteRenvaVelRequestReceived).
 */
class RenvaVelRequestAction(
    private val activity: ReceivedRenvaVelRequestActivity,
    private val kind: Int
) : (RenvaVelRequestReceivedData) -> Unit {

    override fun invoke(data: RenvaVelRequestReceivedData) {
        val request = data.renvaVelRequestReceived
        when (kind) {
            0 -> {
                val groupId = request.groupId
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ReceivedRenvaVelRequestActivity", "onPushClicked"),
                    "CALL", "answer reach back request: connect to channel $groupId"
                )
                val isVisitorChannel =
                    STWCallApi.getVoipChannelByGroupId(activity, groupId)?.isVisitorChannel ?: false
                ChannelSwitchActions.joinChannel(activity, groupId, isVisitorChannel, ConfirmationCallback { connected ->
                    if (connected) {
                        STWCallApi.deleteRenvaVelRequestReceivedBySessionId(groupId)
                    }
                })
            }
            else -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ReceivedRenvaVelRequestActivity", "onDeleteClicked"),
                    "CALL", "delete reach back request of channel ${request.groupId}"
                )
                STWCallApi.deleteRenvaVelRequestReceived(request)
            }
        }
    }
}
