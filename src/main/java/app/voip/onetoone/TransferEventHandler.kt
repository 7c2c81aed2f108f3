/*
 * Turns the tracked call's transfer event types into repository updates: the accept-button state,
 * the session state and the remote participant's contact. In-progress transfer events clear the
 * button and map the call through CallStateRepository.mapTransferState. Events that end a transfer
 * decide again whether the transfer button is offered, return the call to an InCall state and
 * refresh the contact. After every event, including unknown types, the current sessionUiState is
 * passed through updateSessionState again.
 */
package app.voip.onetoone

import android.content.Context

import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import app.callstate.InCall
import app.calltype.AcceptButtonUiState

/**
 * Routes transfer events of the tracked call to the repository state.
 *
 * @property event subscribed [TransferEvent].
 * @property owner repository owning the call state.
 * @property call the tracked active call.
 * @property context context used for account and contact lookup.
 */
internal class TransferEventHandler(
    private val event: STWEvent,
    private val owner: OneToOneCallRepository,
    private val call: STWVCall,
    private val context: Context,
) {
    suspend fun run() {
        when (event.type) {
            "voip.session.transferring" -> {
                owner.acceptButtonState.value = AcceptButtonUiState.NONE
                owner.updateSessionState(CallStateRepository.mapTransferState(call))
                owner.findRemoteParticipant(owner.currentCall)?.let {
                    owner.refreshContact(context, it.identifier)
                }
            }
            "voip.session.transfer.completed",
            "voip.session.transfer.failed",
            "voip.session.transfer.aborted",
            "voip.session.transferee.refused",
            -> {
                // The transfer is over: decide whether the transfer action is offered again
                owner.currentCall?.let { activeCall ->
                    val currentPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(context)
                    // Only the part of callTransferor before the first "@" is kept for the
                    // comparison, so "123@host" gives "123".
                    val transferorAddr = activeCall.callTransferor
                        ?.let { it.split("@")[0] }

                    // Transfer is offered only for an incoming session whose STWFreeCall allows
                    // it, when either no transferor is recorded or the account's phone number
                    // equals the transferor's number. The cast runs only for incoming sessions and
                    // throws if the call is not an STWFreeCall.
                    val doTransfer = !activeCall.isSessionOutgoing &&
                        (activeCall as STWFreeCall).isCallTransferAllowed &&
                        ((activeCall.callTransferor == null) || (currentPhoneNumber == transferorAddr))
                    owner.acceptButtonState.value = if (doTransfer) {
                        AcceptButtonUiState.TRANSFER
                    } else {
                        AcceptButtonUiState.NONE
                    }
                }

                owner.updateSessionState(InCall(call.isReconnecting, call.isSessionOnHold))
                owner.findRemoteParticipant(owner.currentCall)?.let {
                    owner.refreshContact(context, it.identifier)
                }
            }
            "voip.session.in.transfer" -> {
                owner.acceptButtonState.value = AcceptButtonUiState.NONE
                owner.updateSessionState(CallStateRepository.mapTransferState(call))
            }
            "voip.session.transferee.joined" -> {
                owner.updateSessionState(CallStateRepository.mapTransferState(call))
            }
        }

        owner.updateSessionState(owner.sessionUiState.value)
    }
}
