package channel.listeners;

/**
 * This Enum list MCPTT channel action type
 */
public enum ChannelActionType {

    /**
     * ONHOLD action
     */
    ONHOLD,
    /**
     * RESUME_FROM_ONHOLD action
     */
    RESUME_FROM_ONHOLD,

    /**
     * JOINED action
     */
    JOINED,
    /**
     * LEFT action
     */
    LEFT,

    /**
     * TALKING action
     */
    TALKING,
    /**
     * TRY_TO_RECONNECT action
     */
    TRY_TO_RECONNECT,
    /**
     * RECONNECTED action
     */
    RECONNECTED,

    /**
     * ONLY ONE PARTICIPANT action
     */
    ONLY_PARTICIPANT
}
