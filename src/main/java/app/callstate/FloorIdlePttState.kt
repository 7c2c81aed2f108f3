/*
 * Value signal for an idle PTT floor with call flags, whether the user is talking, and the
 * nullable identifier, contact and time of the last floor owner.
 */
package app.callstate

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

data class FloorIdlePttState(
    @JvmField val isEmergency: Boolean,
    @JvmField val isPrearrangedGroupDenyTransmission: Boolean,
    @JvmField val pttActionMode: Int?,
    @JvmField val lastFloorOwnerIdentifier: String?,
    @JvmField val lastFloorOwner: STWSingleContact?,
    @JvmField val lastFloorTimeStamp: Long?,
    @JvmField val isUserTalking: Boolean
) : Signal()
