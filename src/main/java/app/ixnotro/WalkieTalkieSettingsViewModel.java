/*
 * Holds seven boolean flags in a VoiceUIState inside one MutableStateFlow that starts all false.
 * The constructor launches seven coroutines in viewModelScope: four observers and three feature
 * collectors, which run concurrently and are cancelled when the view model is cleared. The three
 * setters each change one flag through a compareAndSet loop, so concurrent callers do not undo
 * each other's flags. Two static helpers work outside that state: one reads the floor-control
 * sound preference, and one creates or tears down the TextToSpeech engine held in
 * TextToSpeechManager.
 */
package app.ixnotro;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Pair;

import app.config7.AppConfig;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import preferences.PreferenceHelper;
import app.tts.TextToSpeechManager;
import app.tts.TtsInitListener;
import kotlinx.coroutines.CoroutineScope;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class WalkieTalkieSettingsViewModel extends DisposableViewModel {

    /**
     * The field initializer runs before the constructor body, so state exists before any launched
     * coroutine can read or write it.
     */
    public final MutableStateFlow<VoiceUIState> state = StateFlowKt.MutableStateFlow(new VoiceUIState(false, false, false, false, false, false, false));

    public WalkieTalkieSettingsViewModel() {
        // CoroutineStart.DEFAULT schedules each coroutine at once, so their first results can
        // reach state in any order.
        CoroutineScope closeCallback = ViewModelKt.getViewModelScope(this);
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new VoipAlwaysConnectedObserver(this).invoke(continuation));
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new LiveReplayObserver(this).invoke(continuation));
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new FreeCallVoipObserver(this).invoke(continuation));
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new WalkiesTalkiesVoipObserver(this).invoke(continuation));
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new OutgoingVoipFeatureCollector(this).collectAllowed(continuation));
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ConferenceCallFeatureCollector(this).collectAllowed(continuation));
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new VideoVoipFeatureCollector(this).collectAllowed(continuation));
    }

    /** The call-out (outgoing VoIP) flag of the voice state; the other flags are kept. */
    public final void setOutgoingVoipAllowed(boolean allowed) {
        VoiceUIState current;
        // 0x6F is binary 1101111, so only bit 4 is clear. Under Kotlin's copy$default rule, a set
        // bit keeps the current field; only the fifth flag takes allowed and the false
        // placeholders are ignored. The loop retries if another writer swapped state in between.
        do {
            current = (VoiceUIState) state.getValue();
        } while (!state.compareAndSet(current, VoiceUIState.copy$default(current, false, false, false, false, allowed, false, false, 0x6F)));
    }

    /** The conference call flag of the voice state; the other flags are kept. */
    public final void setConferenceCallAllowed(boolean allowed) {
        VoiceUIState current;
        // 0x5F is 1011111 with bit 5 clear, so only the sixth flag changes.
        do {
            current = (VoiceUIState) state.getValue();
        } while (!state.compareAndSet(current, VoiceUIState.copy$default(current, false, false, false, false, false, allowed, false, 0x5F)));
    }

    /** The video call flag of the voice state; the other flags are kept. */
    public final void setVideoVoipAllowed(boolean allowed) {
        VoiceUIState current;
        // 0x3F is 0111111 with bit 6 clear, so only the seventh and last flag changes.
        do {
            current = (VoiceUIState) state.getValue();
        } while (!state.compareAndSet(current, VoiceUIState.copy$default(current, false, false, false, false, false, false, allowed, 0x3F)));
    }

    /**
     * Static and independent of state: it reads the int preference fresh on every call and passes
     * the integer resource as getInt's default value. Nothing here caches the result.
     */
    public static final int getFloorControlSounds() {
        PreferenceHelper prefStrategy = PreferenceHelper.getPreferenceStrategy(MainApplication.getContext());
        Context context = MainApplication.getContext();
        return prefStrategy.getInt("setting_walkie_talkie_floor_control_sounds_name", context.getResources().getInteger(2131427354));
    }

    /**
     * Through this method the static slot holds at most one engine. Enabling creates one only when
     * the slot is empty, and disabling stops it, shuts it down and clears the slot.
     */
    public static final void setTextToSpeechEnabled(boolean readAloudEnabled) {
        if (readAloudEnabled) {
            // A second enable while an engine exists only logs a warning; the existing engine and
            // its TtsInitListener are kept.
            if (TextToSpeechManager.textToSpeech == null) {
                TextToSpeechManager.textToSpeech = new TextToSpeech(MainApplication.getContext(), new TtsInitListener());
            } else {
                STWLoggerHelper.LOGGER.w(Pair.create("TextToSpeechManager", "textToSpeech"), "TEXT_TO_SPEECH", " already initialized ");
            }
        } else {
            // stop runs before shutdown to halt speech in progress. Each step rereads the static
            // field and skips when it is null, so disabling with no engine only clears the slot.
            TextToSpeech textToSpeech = TextToSpeechManager.textToSpeech;
            if (textToSpeech != null) {
                textToSpeech.stop();
            }
            TextToSpeech textToSpeech2 = TextToSpeechManager.textToSpeech;
            if (textToSpeech2 != null) {
                textToSpeech2.shutdown();
            }
            // Without this, the next enable would find a non-null engine, log the warning and keep
            // the shut-down instance instead of creating a new one.
            TextToSpeechManager.textToSpeech = null;
        }
    }
}
