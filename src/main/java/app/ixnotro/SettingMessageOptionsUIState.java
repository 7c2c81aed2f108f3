/*
 * An immutable two-flag snapshot for the message options screen, with equals, hashCode and
 * toString based on its values. MessageOptionsStateUpdater replaces it with a new instance that
 * keeps one flag and swaps the other.
 */
package app.ixnotro;

public final class SettingMessageOptionsUIState {

    public final boolean isMessageAckAllowed;

    public final boolean isMessageReadConfirmationAllowed;

    public SettingMessageOptionsUIState(boolean isMessageAckAllowed, boolean isMessageReadConfirmationAllowed) {
        this.isMessageAckAllowed = isMessageAckAllowed;
        this.isMessageReadConfirmationAllowed = isMessageReadConfirmationAllowed;
    }

    /**
     * Value equality lets compareAndSet match a snapshot it read earlier, and lets a StateFlow
     * skip emitting a new value equal to its current one.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SettingMessageOptionsUIState)) {
            return false;
        }
        SettingMessageOptionsUIState that = (SettingMessageOptionsUIState) obj;
        if (this.isMessageAckAllowed != that.isMessageAckAllowed) {
            return false;
        }
        return this.isMessageReadConfirmationAllowed == that.isMessageReadConfirmationAllowed;
    }

    @Override
    public final int hashCode() {
        // With Boolean.hashCode giving 1231 for true and 1237 for false: (true, true) hashes to
        // 1231*31 + 1231 = 39392 and (false, false) to 1237*31 + 1237 = 39584.
        return (Boolean.hashCode(this.isMessageAckAllowed) * 31) + Boolean.hashCode(this.isMessageReadConfirmationAllowed);
    }

    @Override
    public final String toString() {
        return new StringBuilder("SettingMessageOptionsUIState(isMessageAckAllowed=").append(this.isMessageAckAllowed).append(", isMessageReadConfirmationAllowed=").append(this.isMessageReadConfirmationAllowed).append(")").toString();
    }
}
