/*
 * A base state that records an integer type code; LISTENING = 3 is the code ListeningState passes.
 */
package app.ptt3;

public class PttState {
    public final int type;

    public PttState(int type) {
        this.type = type;
    }
    public static final int LISTENING = 3;
}
