package app.messaging2

import android.media.AudioFormat
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSinkCapture
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.audio.Sink

/**
 * Events of the capture (microphone) sink of a started call, passed to the consumer AudioSinkCallCallback
 * got: READY (0) and each buffer (2) with the sink's audio format, END (3) without data. The
 * full sizeInSamples is returned. (The body of CompositeListener's audio-sink role (app.category, kept out).)
 */
class CaptureSinkCallback(
    @JvmField val consumer: Any?,
    @JvmField val call: STWVCall,
    @JvmField val sink: Sink
) : Sink.Callback {

    override fun onData(data: ShortArray?, sizeInSamples: Int): Int {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP",
            "onData (capture sink)  :sizeInSamples = " + sizeInSamples + "  ,data size = " +
                (if (data != null) data.size else null).toString())
        val audioFormat: AudioFormat = sink.audioFormat
        val capture = STWAudioSinkCapture(call, 2, data, audioFormat)
        (consumer as (Any?) -> Any?).invoke(capture)
        return sizeInSamples
    }

    override fun onEnd() {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "Capture sink  END")
        val capture = STWAudioSinkCapture(call, 3)
        (consumer as (Any?) -> Any?).invoke(capture)
    }

    override fun onReady() {
        Logger.i(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "Capture sink READY")
        val audioFormat: AudioFormat = sink.audioFormat
        val capture = STWAudioSinkCapture(call, 0, audioFormat = audioFormat)
        (consumer as (Any?) -> Any?).invoke(capture)
    }
}
