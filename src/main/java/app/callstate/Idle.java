package app.callstate;

/**
 * Idle carries no data, so the single shared INSTANCE stands for it.
 */
public final class Idle extends CallSessionState {

    public static final Idle INSTANCE = new Idle();
}
