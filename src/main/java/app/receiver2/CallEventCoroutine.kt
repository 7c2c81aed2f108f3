package app.receiver2

import app.audio2.NewApiAudioHelper

/**
 * The communication device changed (NewApiAudioHelper's listener, run on the main thread with the
 * output read from the new device: 0 speaker, 1 earpiece, 2 headset, 3 bluetooth, -1 none). A
 * redirection waiting for that output is done: its marker runs the done callback (which rebuilds
 * the options, sets currentOutput and reports true) and the markers are cleared, as redirectAudio
 * does when the output is already active. Without one, the new output is taken as it is.
 */
fun CallEventCoroutine(currentAudioOutput: Int, helper: NewApiAudioHelper) {
    val pending = when (currentAudioOutput) {
        0 -> helper.speakerRedirection
        1 -> helper.earpieceRedirection
        2 -> helper.headsetRedirection
        3 -> helper.bluetoothRedirection
        else -> null
    }
    if (pending != null) {
        pending.invoke()
        helper.headsetRedirection = null
        helper.speakerRedirection = null
        helper.bluetoothRedirection = null
        helper.earpieceRedirection = null
    } else {
        helper.outputOptionsState.value = helper.buildAudioOutputOptions()
        helper.currentOutput = currentAudioOutput
    }
}
