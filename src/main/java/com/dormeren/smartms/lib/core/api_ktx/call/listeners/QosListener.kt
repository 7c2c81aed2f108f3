package com.dormeren.smartms.lib.core.api_ktx.call.listeners

/**
 * The level passed is expected to be one of the LevelQosIndicator values.
 */
fun interface QosListener {
    /**
     * Notify about QOS Change when audio Call is running.
     * @param level : QoS level of the running call
     */
    fun onQosChanged(level: Int)
}
