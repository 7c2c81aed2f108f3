package com.dormeren.smartms.lib.core.api_ktx.call.listeners

/**
 * Receives playback-side volume changes while received audio plays on the speaker.
 */
fun interface AudioPlayListner {

    /**
     * Notify about audio volume for call receipt change when audio is played on the speaker.
     * @param mediaVolumePlay : volume on which Audio stream is playing
     */
    fun onAudioPlayVolumeChanged(mediaVolumePlay: Int)
}
