package alarm.audio

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener

/**
 * Listener that [DradaVoAudioPlayer] subscribes for the incoming call events
 * ("incoming.call.received", "incoming_merged.call.received"). Kind 0, the only one created, pauses
 * the man-down alarm while a call rings, as VoipSessionListener does for any calling session; that
 * listener resumes the sound once no VoIP call remains.
 */
class IncomingCallObserver(private val player: DradaVoAudioPlayer, private val kind: Int) : STWEventListener<STWEvent> {

    override fun onEvent(event: STWEvent) {
        // pauseSound restores the forced volume and does nothing when no sound is playing.
        player.pauseSound()
    }
}
