package app.messaging.read

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSinkCaptureCallback
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSinkPlayCallback
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.audio.Sink

/**
 * Completion of a call started with audio sinks (STWCallWithAudioSinkApi's callback form; the call
 * role of the CompletionCallbackAdapter R8 merge, as a class of its own): the call is switched to
 * sink IO before the caller's [completion] hears of it, then the play and capture sinks that exist
 * get callbacks that forward their events to [playCallback] / [captureCallback]. A failure goes to
 * [completion] as it is. The flow form of the same job is app.messaging2.AudioSinkCallCallback.
 */
class AudioSinkCallCompletion(
    private val completion: CompletionCallback?,
    private val playCallback: STWAudioSinkPlayCallback?,
    private val captureCallback: STWAudioSinkCaptureCallback?
) : CompletionCallback {

    override fun onCompletion(vCall: STWVCall) {
        VoipSessionManager.setAudioIoSink(vCall)
        if (completion != null) {
            completion.onCompletion(vCall)
        } else {
            Logger.w(Pair.create("AudioSink", "calculateCompletionCallback"), "VOIP", "completion callback is null")
        }
        Logger.i(
            Pair.create("AudioSink", "calculateCompletionCallback"), "VOIP",
            "isAudioSinkEnabled = " + VoipSessionManager.getAudioIoName(vCall)
        )
        // Sink callbacks are set only for the sinks this call has.
        VoipSessionManager.getAudioPlaySink(vCall)?.apply { setCallback(PlaySinkAdapter(playCallback, vCall, this)) }
        VoipSessionManager.getAudioCaptureSink(vCall)?.apply { setCallback(CaptureSinkAdapter(captureCallback, vCall, this)) }
    }

    override fun onError(error: CallError?) {
        Logger.w(Pair.create("AudioSink", "calculateCompletionCallback"), "VOIP", "onError, ${error?.code}")
        if (completion != null) {
            completion.onError(error)
        } else {
            Logger.w(Pair.create("AudioSink", "calculateCompletionCallback"), "VOIP", "completion callback is null")
        }
    }

    /** The play (speaker) sink's events for an STWAudioSinkPlayCallback; every sample is taken. */
    private class PlaySinkAdapter(
        private val callback: STWAudioSinkPlayCallback?,
        private val call: STWVCall,
        private val sink: Sink
    ) : Sink.Callback {
        override fun onData(samples: ShortArray?, sizeInSamples: Int): Int {
            if (samples != null) callback?.onStreamReceived(call, samples, sizeInSamples)
            return sizeInSamples
        }

        override fun onEnd() {
            callback?.onEnd()
        }

        override fun onReady() {
            callback?.onReady(call, sink.audioFormat)
        }
    }

    /**
     * The capture (microphone) sink's events for an STWAudioSinkCaptureCallback: on each buffer the
     * callback pushes its audio into the sink's array.
     */
    private class CaptureSinkAdapter(
        private val callback: STWAudioSinkCaptureCallback?,
        private val call: STWVCall,
        private val sink: Sink
    ) : Sink.Callback {
        override fun onData(samples: ShortArray?, sizeInSamples: Int): Int {
            if (samples != null) callback?.pushAudioStream(samples, sizeInSamples)
            return sizeInSamples
        }

        override fun onEnd() {
            callback?.onEnd()
        }

        override fun onReady() {
            callback?.onReady(call, sink.audioFormat)
        }
    }
}
