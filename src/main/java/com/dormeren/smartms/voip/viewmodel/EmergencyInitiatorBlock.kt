/*
 * Returns the channel repository's isEmergencyInitiator result when invoked from a coroutine.
 */
package com.dormeren.smartms.voip.viewmodel

import app.brarotec.ChannelRepository

class EmergencyInitiatorBlock(private val channelRepository: ChannelRepository) {
    suspend operator fun invoke() = channelRepository.isEmergencyInitiator()
}
