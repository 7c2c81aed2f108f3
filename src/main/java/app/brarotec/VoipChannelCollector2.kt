/*
 * Collects flow values for DMChannelRepository, with kind choosing how each value is read. Kind 0
 * stores the value as a nullable STWVoipChannel in _contactState. Any other kind treats the value
 * as a session identifier. It sets _ptt_call_mode to OffState when that identifier equals
 * dmChannel's session identifier, and to OnState otherwise.
 */
package app.brarotec

import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.flow.FlowCollector
import app.ptt3.OffState
import app.ptt3.OnState

class VoipChannelCollector2(
    private val owner: DMChannelRepository,
    private val kind: Int
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                owner._contactState.value = value as STWVoipChannel?
            }
            else -> {
                val sessionIdentifier = value as String?
                val channelCall: STWVCall? = owner.dmChannel
                // With no dmChannel the call mode is left unchanged.
                if (channelCall != null) {
                    val sessionIdMatches = channelCall.sessionIdentifier == sessionIdentifier
                    val callMode = owner._ptt_call_mode
                    if (sessionIdMatches) callMode.value = OffState.INSTANCE else callMode.value = OnState.INSTANCE
                }
            }
        }
    }
}
