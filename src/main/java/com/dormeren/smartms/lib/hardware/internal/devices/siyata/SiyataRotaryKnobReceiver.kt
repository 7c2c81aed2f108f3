/*
 * Turns rotary-knob broadcasts into channel switches using the shared SiyataLEDManager state. Each
 * next or prev action disconnects the channel at channelIndex, moves the index one step with
 * wrap-around, and then connects the channel at the new index. The channel list and both lateinit
 * callbacks must be set on SiyataLEDManager before a knob event arrives, because reading an unset
 * lateinit throws.
 */
package com.dormeren.smartms.lib.hardware.internal.devices.siyata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dormeren.smartms.lib.hardware.logger.Logger

/**
 * Rotary knob receiver used to control the channels
 */
class SiyataRotaryKnobReceiver :BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            // A null action is only logged.
            intent.action?.let { action ->
                Logger.debug("SiyataRotaryKnobReceiver", "action  = $intent")
                // With no channels, nothing is disconnected or connected and the index is left
                // alone; otherwise channelIndex must already be a valid index, since it is not
                // clamped before the first lookup.
                if (SiyataLEDManager.channels.size == 0) return
                when (action) {
                    "android.intent.action.CHANNEL.next" -> {
                        //disconnect current channel
                        val currentChannel = SiyataLEDManager.channels[SiyataLEDManager.channelIndex]
                        // Disconnect runs before the index changes, so the callback receives the
                        // id of the channel being left.
                        SiyataLEDManager.mDisconnectChannel(currentChannel.id)
                        Logger.debug("SiyataLedManager", "disconnecting channel index = ${SiyataLEDManager.channelIndex}")
                        //change index
                        SiyataLEDManager.channelIndex = SiyataLEDManager.channelIndex + 1
                        // Going past the end wraps to the first channel: with 3 channels, index 2
                        // becomes 3 and then resets to 0.
                        if (SiyataLEDManager.channelIndex >= SiyataLEDManager.channels.size) SiyataLEDManager.channelIndex =0
                        //connect next channel
                        val nextChannel = SiyataLEDManager.channels[SiyataLEDManager.channelIndex]
                        // With a single channel, the same id is disconnected and then connected
                        // again.
                        SiyataLEDManager.mConnectChannel(nextChannel.id)
                        Logger.debug("SiyataLedManager", "Connecting channel index = ${SiyataLEDManager.channelIndex}")

                    }
                    "android.intent.action.CHANNEL.prev" -> {
                        //disconnect current channel
                        val currentChannel = SiyataLEDManager.channels[SiyataLEDManager.channelIndex]
                        SiyataLEDManager.mDisconnectChannel(currentChannel.id)
                        Logger.debug("SiyataLedManager", "disconnecting channel index = ${SiyataLEDManager.channelIndex}")
                        //change index
                        SiyataLEDManager.channelIndex = SiyataLEDManager.channelIndex - 1
                        // Going below zero wraps to the last channel: with 3 channels, index 0
                        // becomes -1 and then 2.
                        if (SiyataLEDManager.channelIndex < 0) SiyataLEDManager.channelIndex = SiyataLEDManager.channels.size -1
                        //connect next channel
                        val nextChannel = SiyataLEDManager.channels[SiyataLEDManager.channelIndex]
                        SiyataLEDManager.mConnectChannel(nextChannel.id)
                        Logger.debug("SiyataLedManager", "connecting channel index = ${SiyataLEDManager.channelIndex}")

                    }
                    else -> {

                    }
                }
            }?: let { Logger.error(SiyataRotaryKnobReceiver::class.java.simpleName, "empty intent") }
        }
    }

}
