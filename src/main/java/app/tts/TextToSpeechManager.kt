package app.tts

import android.speech.tts.TextToSpeech

/**
 * The application's one text-to-speech engine, used to speak channel names
 * ("setting_play_channel_name"): made by MainManager and the walkie-talkie settings, remade on a
 * locale change, shut down at logout.
 */
object TextToSpeechManager {

    @JvmField
    var textToSpeech: TextToSpeech? = null

    /** Speaks the text at once, in place of what is being spoken; nothing while no engine is made. */
    @JvmStatic
    fun speak(text: String) {
        textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
    }
}
