/*
 * Returns false whatever the channel, without suspending.
 */
package com.dormeren.smartms.voip.viewmodel

private suspend fun isChannelEmergencyInitiator(): Boolean {
    return false
}
