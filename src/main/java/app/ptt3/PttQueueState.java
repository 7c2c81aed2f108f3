package app.ptt3;

/**
 * Push-to-talk call-mode queue state: OnState or OffState, each a single shared instance.
 */
public abstract class PttQueueState {
}
