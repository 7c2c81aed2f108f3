package app.ptt3

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

/**
 * A call view that shows who is speaking on a higher-priority channel. HigherPriorityListener only
 * forwards speaker events when the activity's call view implements this.
 */
interface SpeakingCallback {
    fun onSpeaking(channelSessionId: String, channelName: String?, speakerName: String?, contact: STWSingleContact?)

    fun onSpeakingStopped()
}
