package app.callstate;

public final class ParticipantInvited extends ParticipantEvent {
    public ParticipantInvited() {}
}
