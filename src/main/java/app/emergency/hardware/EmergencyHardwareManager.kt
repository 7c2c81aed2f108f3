package app.emergency.hardware

import app.emergency.EmergencyBuilder

/**
 * Holds the emergency view builder that hardware emergency buttons act on: the last one refreshed.
 */
object EmergencyHardwareManager {
    @JvmField
    var actionHandler: EmergencyBuilder? = null
}
