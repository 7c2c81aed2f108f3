/*
 * An immutable pair of instant-replay flags, visible and enabled, with value semantics: equals,
 * hashCode and toString all use both fields.
 */
package app.ptt3;

public final class PttInstantReplayState {

    public final boolean isPttInstantReplayVisible;
    public final boolean isPttInstantReplayEnable;

    public PttInstantReplayState(boolean isPttInstantReplayVisible, boolean isPttInstantReplayEnable) {
        this.isPttInstantReplayVisible = isPttInstantReplayVisible;
        this.isPttInstantReplayEnable = isPttInstantReplayEnable;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(other instanceof PttInstantReplayState)) return false;

        PttInstantReplayState that = (PttInstantReplayState) other;
        return (this.isPttInstantReplayVisible == that.isPttInstantReplayVisible)
                && (this.isPttInstantReplayEnable == that.isPttInstantReplayEnable);
    }

    @Override
    public int hashCode() {
        // For example, visible true and enable false give 1231 * 31 + 1237 = 39398.
        int hash = Boolean.hashCode(this.isPttInstantReplayVisible);
        return (hash * 31) + Boolean.hashCode(this.isPttInstantReplayEnable);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PttInstantReplayState(")
                .append("isPttInstantReplayVisible=").append(this.isPttInstantReplayVisible)
                .append(", isPttInstantReplayEnable=").append(this.isPttInstantReplayEnable)
                .append(")");
        return builder.toString();
    }
}
