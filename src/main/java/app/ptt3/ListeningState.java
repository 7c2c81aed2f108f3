/*
 * A PttState whose type code is always LISTENING and which also carries whether queuing is
 * enabled. Equality, hashing and the string form depend only on that flag.
 */
package app.ptt3;

public final class ListeningState extends PttState {

    public final boolean queuingEnabled;

    public ListeningState(boolean queuingEnabled) {
        super(LISTENING);
        this.queuingEnabled = queuingEnabled;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The instanceof test also rejects null. Because the final type code is always LISTENING
        // here, comparing the flag is enough.
        if (!(other instanceof ListeningState)) return false;

        ListeningState that = (ListeningState) other;
        return this.queuingEnabled == that.queuingEnabled;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(queuingEnabled);
    }

    @Override
    public String toString() {
        return "ListeningState(queuingEnabled=" + queuingEnabled + ")";
    }
}
