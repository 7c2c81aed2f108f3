package ambient;

/**
 * Enables or disables the call screen's contact-detail, add-participant and video-stream buttons.
 */
public interface ButtonStateListener {
    void setContactDetailEnabled(boolean isEnable);

    void setAddParticipantEnabled(boolean isAllowed);

    void setVideoStreamEnabled(boolean isEnabled);
}
