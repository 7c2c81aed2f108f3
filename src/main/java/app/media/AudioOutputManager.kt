package app.media

import android.content.Context
import android.media.AudioManager
import android.view.View
import android.util.Pair
import app.attachment.download.SwitchSupplier
import app.audio2.AudioOutputHelper
import logging.LogHelper
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Centralized manager for audio output state observation.
 */
object AudioOutputManager {
    /**
     * The router is created lazily and only when the output state is first built.
     */
    val lazyAudioRouter = lazy { SwitchSupplier(2)() as AudioManager }
    internal val lazyAudioOutputState = lazy { SwitchSupplier(3)() as AudioOutputHelper }

    /** The shared audio output state (FloorControlChannel resets it when the last session stops). */
    val audioOutputState: AudioOutputHelper
        get() = lazyAudioOutputState.value

    /**
     * The object's init forces both lazy values, so first access to AudioOutputManager creates the
     * router and output state.
     */
    init {
        lazyAudioOutputState.value.apply {
            // A failed redirection only reads (and logs) the current output; nothing is passed along.
            setSpeakerRedirectFailedCallback { getCurrentAudioOutput() }
            setEarpieceRedirectFailedCallback { getCurrentAudioOutput() }
            setBluetoothRedirectFailedCallback { getCurrentAudioOutput() }
            setHeadsetRedirectFailedCallback { getCurrentAudioOutput() }
        }
    }

    private var job: Job? = null

    /**
     * Runs [listener] in the application coroutine scope, unless a previous run is still active.
     */
    @JvmStatic fun observeAudioOutput(listener: suspend () -> Unit) {
        // An active observer is kept as is, so a new listener passed during that time is dropped.
        // Only a finished or cancelled job gets replaced.
        if (job?.isActive == true) return
        job?.cancel(null)
        job = null
        job = SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Default) { listener() }
    }

    @JvmStatic fun getCurrentAudioOutput(): Int {
        return lazyAudioOutputState.value.getCurrentOutput().also {
            LogHelper.logValue("audio output: ", it, STWLoggerHelper.LOGGER, Pair.create("AudioHelperKt", "getCurrentAudioOutput"), "VOIP_AUDIO")
        }
    }

    /** Whether Bluetooth SCO audio is on. */
    fun isScoActive(): Boolean = AudioHelper.instance.isBluetoothScoOn

    /** Whether the output options are known (the helper has listed at least one). */
    @JvmStatic fun isAudioOutputReady(): Boolean {
        return lazyAudioOutputState.value.getOutputOptionsFlow().value.isNotEmpty()
    }

    /**
     * The speaker button bound by a call screen (the Java channel / conference screens): bind()
     * sets it, release() (pause, stop, session stopped) drops it. Weak, so a finished screen is not
     * kept alive.
     */
    private var boundSpeakerButton: WeakReference<View>? = null

    /**
     * Shows the route on a speaker button: selected while the speaker is the output (the state
     * VoipConferenceCallView.setSessionResumed reads from the system AudioManager by hand).
     */
    @JvmStatic fun updateSpeakerButton(button: View?) {
        button?.isSelected = lazyAudioOutputState.value.isSpeakerActive()
    }

    /**
     * Re-reads the current output (after the call reports an output change) and shows it on the
     * bound speaker button, if one is bound; the callers then update their own button too.
     */
    @JvmStatic fun refreshAudioOutput(context: Context?) {
        getCurrentAudioOutput()
        updateSpeakerButton(boundSpeakerButton?.get())
    }

    /** Binds the call screen's speaker button (ConferenceCallActivity.onCallReady) and shows the route on it. */
    @JvmStatic fun bind(button: View?) {
        boundSpeakerButton = if (button != null) WeakReference(button) else null
        updateSpeakerButton(button)
    }

    /** Drops the bound speaker button (the screen pauses or stops, or its session stopped). */
    @JvmStatic fun release() {
        boundSpeakerButton = null
    }
}
