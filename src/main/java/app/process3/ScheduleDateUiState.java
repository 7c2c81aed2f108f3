/*
 * Immutable value pairing an enabled flag with a long timestamp; equals, hashCode and toString all
 * use both fields, so equal states hash alike.
 */
package app.process3;

public final class ScheduleDateUiState {

    public final boolean isEnabled;

    public final long timestamp;

    public ScheduleDateUiState(boolean isEnabled, long timestamp) {
        this.isEnabled = isEnabled;
        this.timestamp = timestamp;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduleDateUiState)) {
            return false;
        }
        ScheduleDateUiState other = (ScheduleDateUiState) obj;
        if (this.isEnabled != other.isEnabled) {
            return false;
        }
        if (this.timestamp == other.timestamp) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // The Boolean hash is multiplied by 31 and the timestamp hash is added. For example,
        // enabled true with timestamp 0 gives 1231 × 31 + 0 = 38161.
        return Long.hashCode(this.timestamp) + (Boolean.hashCode(this.isEnabled) * 31);
    }

    public final String toString() {
        return "ScheduleDateUIState(isEnabled=" + this.isEnabled + ", timestamp=" + this.timestamp + ")";
    }
}
