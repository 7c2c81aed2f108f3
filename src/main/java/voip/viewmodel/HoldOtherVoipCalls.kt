/*
 * Puts on hold the first VoIP call whose session identifier differs from the active call's, and
 * does nothing when there is no active call or no such call.
 */
package voip.viewmodel

import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.network.voip.STWVCall

internal object HoldOtherVoipCalls {
    operator fun invoke(viewModel: BaseVoIPViewModel) {
        viewModel.getActiveCall()?.let { activeCall ->
            STWCallManager.getInstance().allVoipCalls.takeIf(List<STWVCall>::isNotEmpty)
                ?.firstOrNull { it.sessionIdentifier != activeCall.sessionIdentifier }
                ?.putOnHold()
        }
    }
}
