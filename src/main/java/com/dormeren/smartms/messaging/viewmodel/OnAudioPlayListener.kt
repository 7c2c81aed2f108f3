/*
 * Callback pair signalling playback start with an integer stream, and stop.
 */
package com.dormeren.smartms.messaging.viewmodel

interface OnAudioPlayListener {
    fun onStartPlaying(stream: Int)
    fun onStopPlaying()
}
