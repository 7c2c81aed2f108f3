/*
 * Returns 4 when the phone is in emergency state, Unit when it is not, and null when phone is
 * null.
 */
package app.call4

import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi

@Suppress("USELESS_CAST")
suspend fun emergencyStateCheck(phone: String?): Any? {
    return (phone?.let {
        if (STWEmergencyApi.isPhoneInEmergencyState(it)) {
            4
        } else {
            Unit
        }
    } as Any?)
}
