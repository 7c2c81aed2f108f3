package app.callstate;

public final class Rejected extends Event2 {

    public final String value;

    public Rejected(String value) {
        this.value = value;
    }
}
