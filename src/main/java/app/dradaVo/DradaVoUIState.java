/*
 * Immutable pair of feature flags held in DradaVoViewModel's state flow. Equality compares both
 * flags, so the flow and its compare-and-set see equal pairs as one state, and any change needs a
 * new instance.
 */
package app.dradaVo;

public final class DradaVoUIState {
    public final boolean isValviRoProtectionAllowed;
    public final boolean isDradaVoDetectionAllowed;

    public DradaVoUIState(boolean isValviRoProtectionAllowed, boolean isDradaVoDetectionAllowed) {
        this.isValviRoProtectionAllowed = isValviRoProtectionAllowed;
        this.isDradaVoDetectionAllowed = isDradaVoDetectionAllowed;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DradaVoUIState)) {
            return false;
        }
        DradaVoUIState castedOther = (DradaVoUIState) other;
        if (this.isValviRoProtectionAllowed != castedOther.isValviRoProtectionAllowed) {
            return false;
        }
        return this.isDradaVoDetectionAllowed == castedOther.isDradaVoDetectionAllowed;
    }

    /**
     * Returns 31 * hash(first) + hash(second); with Boolean hashes 1231 (true) and 1237 (false),
     * (false, true) gives 38347 + 1231 = 39578, matching equals over the same fields.
     */
    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(this.isValviRoProtectionAllowed);
        return Boolean.hashCode(this.isDradaVoDetectionAllowed) + (result * 31);
    }

    @Override
    public final String toString() {
        return "DradaVoUIState(isValviRoProtectionAllowed=" + this.isValviRoProtectionAllowed + ", isDradaVoDetectionAllowed=" + this.isDradaVoDetectionAllowed + ")";
    }
}
