/*
 * Immutable value holding one flag for whether multiple channels are allowed. Equality, hash and
 * text form depend only on that flag.
 */
package app.calls;


public final class CustomChannelUIState {
    public final boolean isMultiChannelAllowed;

    public CustomChannelUIState(boolean isMultiChannelAllowed) {
        this.isMultiChannelAllowed = isMultiChannelAllowed;
    }

    /**
     * Value equality lets a StateFlow skip emitting when a new state carries the same flag.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CustomChannelUIState)) {
            return false;
        }
        CustomChannelUIState customChannelUIState = (CustomChannelUIState) obj;
        return this.isMultiChannelAllowed == customChannelUIState.isMultiChannelAllowed;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.isMultiChannelAllowed);
    }

    public final String toString() {
        return new StringBuilder("CustomChannelUIState(isMultiChannelAllowed=").append(this.isMultiChannelAllowed).append(")").toString();
    }
}
