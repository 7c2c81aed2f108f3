package app.callstate;

public final class Busy extends Event2 {
}
