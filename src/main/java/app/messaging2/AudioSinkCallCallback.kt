package app.messaging2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSinkCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.audio.Sink

/**
 * Completion of a call start (AudioSink's flows, the app.voip2 call coroutines): [target] hears of
 * the call, or of the failure, as an STWAudioSinkCall; the call's capture and play sinks then get
 * their callbacks. (Kind 13 of CallbackDispatcher.)
 */
class AudioSinkCallCallback(@JvmField val target: (STWAudioSinkCall) -> Unit) : CompletionCallback {

    override fun onCompletion(call: STWVCall?) {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "onCompletion call started")
        // The call must be prepared before sinks are looked up; call!! means a null call
        // throws here.
        VoipSessionManager.setAudioIoSink(call!!)
        val a = STWAudioSinkCall(call)
        val callback = target
        // The target hears of the call before sink callbacks are attached, so sink events
        // only start after this.
        callback.invoke(a)
        val localSink: Sink? = VoipSessionManager.getAudioCaptureSink(call)
        // Each sink is optional, so only existing sinks get callbacks.
        if (localSink != null) {
            localSink.setCallback(CaptureSinkCallback(callback, (call),
                localSink))
        }
        val remoteSink: Sink? = VoipSessionManager.getAudioPlaySink(call)
        if (remoteSink != null) {
            remoteSink.setCallback(PlaySinkCallback(callback, (call),
                remoteSink))
        }
    }

    override fun onError(error: CallError) {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "onError, " + error.code)
        // The failure reaches the target as a call wrapper built from the error, through the
        // same function onCompletion uses.
        val call = STWAudioSinkCall(error)
        target.invoke(call)
    }
}
