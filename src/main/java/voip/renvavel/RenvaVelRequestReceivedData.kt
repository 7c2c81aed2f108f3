/*
 * Groups an STWRenvaVelRequestReceived with three strings (channel name, initiator name and
 * receptionTimeFormatter) into one value-equal data class.
 */
package voip.renvavel

import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWRenvaVelRequestReceived

data class RenvaVelRequestReceivedData(
    val renvaVelRequestReceived: STWRenvaVelRequestReceived,
    val channelName: String,
    val initiatorName: String,
    val receptionTimeFormatter: String
)
