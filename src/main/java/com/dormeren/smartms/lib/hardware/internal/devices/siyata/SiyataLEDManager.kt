package com.dormeren.smartms.lib.hardware.internal.devices.siyata

import com.dormeren.smartms.lib.hardware.api.devices.siyata.Channel

/**
 * Rotary knob channels, current channel index and rotary receiver.
 */
object SiyataLEDManager {
    //Channels list
    var channels: List<Channel> =emptyList()
    //current channel index
    var channelIndex= 0
    /**
     * Both callbacks must be assigned before the rotary receiver gets a channel intent; reading an
     * unassigned lateinit throws.
     */
    lateinit var mConnectChannel: (Long) -> Unit
    lateinit var mDisconnectChannel: (Long) -> Unit
    var lock : Any?= null
    //Rotary receiver
    val mRotaryReceiver: SiyataRotaryKnobReceiver by lazy {SiyataRotaryKnobReceiver() }
}
