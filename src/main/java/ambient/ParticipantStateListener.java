package ambient;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;

/**
 * Shows or hides who is talking on a channel.
 */
public interface ParticipantStateListener {
    void hideSpeakerView();

    void showUserTalking(String channelSessionId, String channelName, String speakerName, STWSingleContact contact);
}
