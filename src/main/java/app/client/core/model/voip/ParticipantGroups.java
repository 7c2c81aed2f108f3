package app.client.core.model.voip;

import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The participants of a voip session split by state, as the participant adapters of the call
 * screens (VoipChannelView, VoipConferenceCallView, VoipWalkieTalkieView ...) receive them: the
 * attending, invited, on-hold and reconnecting phones, and for a channel session the attending,
 * held and reconnecting linked channels (ids). The no-argument form is an empty session.
 * The channel lists are raw: the one-to-many screens pass empty PhoneItem lists there.
 */
public final class ParticipantGroups {

    private final List<PhoneItem> attendingPhones;
    private final List<PhoneItem> invitedPhones;
    private final List<PhoneItem> onHoldPhones;
    private final List<PhoneItem> reconnectingPhones;
    private final List attendingLinkedChannels;
    private final List heldLinkedChannels;
    private final List reconnectingLinkedChannels;

    public ParticipantGroups() {
        this(new ArrayList<PhoneItem>(), new ArrayList<PhoneItem>(), new ArrayList<PhoneItem>(), new ArrayList<PhoneItem>(),
                new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
    }

    public ParticipantGroups(List<PhoneItem> attendingPhones, List<PhoneItem> invitedPhones, List<PhoneItem> onHoldPhones,
                             List<PhoneItem> reconnectingPhones, List attendingLinkedChannels, List heldLinkedChannels,
                             List reconnectingLinkedChannels) {
        this.attendingPhones = attendingPhones;
        this.invitedPhones = invitedPhones;
        this.onHoldPhones = onHoldPhones;
        this.reconnectingPhones = reconnectingPhones;
        this.attendingLinkedChannels = attendingLinkedChannels;
        this.heldLinkedChannels = heldLinkedChannels;
        this.reconnectingLinkedChannels = reconnectingLinkedChannels;
    }

    /** The attending phones (the lists are the caller's own, as passed; a caller may pass null). */
    public List<PhoneItem> getAttendingPhones() {
        return attendingPhones;
    }

    public List<PhoneItem> getInvitedPhones() {
        return invitedPhones;
    }

    public List<String> getAttendingLinkedChannels() {
        return attendingLinkedChannels;
    }

    public List<String> getHeldLinkedChannels() {
        return heldLinkedChannels;
    }

    public List<String> getReconnectingLinkedChannels() {
        return reconnectingLinkedChannels;
    }
}
