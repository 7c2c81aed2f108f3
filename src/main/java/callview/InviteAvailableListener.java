package callview;

/**
 * Group call view that enables or disables its add-participant (invite) action as the view model's
 * invite availability changes (InviteAvailableCollector passes each value on; the conference view
 * writes it as setAddParticipantEnabled).
 */
public interface InviteAvailableListener {
    void setAddParticipantEnabled(boolean isInviteAvailable);
}
