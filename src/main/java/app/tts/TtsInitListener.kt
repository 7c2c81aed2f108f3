package app.tts

import android.speech.tts.TextToSpeech
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import java.util.Locale

/** Once the engine is ready it speaks the device's current language. */
class TtsInitListener : TextToSpeech.OnInitListener {

    override fun onInit(status: Int) {
        if (status != TextToSpeech.SUCCESS) {
            STWLoggerHelper.LOGGER.w(Pair.create("TextToSpeechManager", "onInit"), "TEXT_TO_SPEECH", "initialization failed, status = $status")
            return
        }
        TextToSpeechManager.textToSpeech?.language = Locale.getDefault()
    }
}
