/*
 * Picks the PTT button types to show, blanking both to empty strings when either type is set but
 * no BLE accessory is connected.
 */
package com.dormeren.smartms.voip.viewmodel

import com.dormeren.smartms.voip.model.ChannelPttButtonState

internal suspend fun VoipChannelListViewModel.pttButtonState(buttonType1: String?, buttonType2: String?) =
    if ((!buttonType1.isNullOrEmpty() || !buttonType2.isNullOrEmpty()) &&
        !voipChannelPttButtonsRepository.isBLEAccessoryConnected()
    ) {
        ChannelPttButtonState("", "")
    } else {
        ChannelPttButtonState(buttonType1, buttonType2)
    }
