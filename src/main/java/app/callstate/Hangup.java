package app.callstate;

public final class Hangup extends Event2 {
    public Hangup() {}
}
