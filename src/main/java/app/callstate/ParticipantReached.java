package app.callstate;

public final class ParticipantReached extends ParticipantEvent {
}
