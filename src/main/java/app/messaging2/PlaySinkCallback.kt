package app.messaging2

import android.media.AudioFormat
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSinkPlay
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.audio.Sink

/**
 * Events of the play (speaker) sink of a started call, passed to the consumer AudioSinkCallCallback
 * got: READY (0) and each buffer (1) with the sink's audio format, END (3) without data. The
 * full sizeInSamples is returned. (The body of CompositeCallback's audio-sink role (app.category).)
 */
class PlaySinkCallback(
    @JvmField val consumer: Any?,
    @JvmField val call: STWVCall,
    @JvmField val sink: Sink
) : Sink.Callback {

    override fun onData(data: ShortArray?, sizeInSamples: Int): Int {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP",
            "Play sink DATA, sizeInSampes = " + sizeInSamples + "  ,data size = " +
                (if (data != null) data.size else null).toString())
        val audioFormat: AudioFormat = sink.audioFormat
        val play = STWAudioSinkPlay(call, 1, data, audioFormat)
        (consumer as (Any?) -> Any?).invoke(play)
        return sizeInSamples
    }

    override fun onEnd() {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "Play sink  END")
        val play = STWAudioSinkPlay(call, 3)
        (consumer as (Any?) -> Any?).invoke(play)
    }

    override fun onReady() {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "Play sink READY")
        val audioFormat: AudioFormat = sink.audioFormat
        val play = STWAudioSinkPlay(call, 0, audioFormat = audioFormat)
        (consumer as (Any?) -> Any?).invoke(play)
    }
}
