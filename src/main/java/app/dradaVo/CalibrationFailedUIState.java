/*
 * Immutable pair of feature flags held in CalibrationFailedViewModel's state flow. Value equality
 * over both flags lets the flow and its compare-and-set treat equal pairs as the same state, so a
 * change needs a new instance.
 */
package app.dradaVo;

public final class CalibrationFailedUIState {
    public final boolean isValviRoProtectionAllowed;
    public final boolean isDradaVoDetectionAllowed;

    public CalibrationFailedUIState(boolean isValviRoProtectionAllowed, boolean isDradaVoDetectionAllowed) {
        this.isValviRoProtectionAllowed = isValviRoProtectionAllowed;
        this.isDradaVoDetectionAllowed = isDradaVoDetectionAllowed;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CalibrationFailedUIState)) {
            return false;
        }
        CalibrationFailedUIState castedOther = (CalibrationFailedUIState) other;
        if (this.isValviRoProtectionAllowed != castedOther.isValviRoProtectionAllowed) {
            return false;
        }
        return this.isDradaVoDetectionAllowed == castedOther.isDradaVoDetectionAllowed;
    }

    /**
     * Combines the fields as 31 * hash(first) + hash(second); with Boolean hashes of 1231 for true
     * and 1237 for false, (true, false) gives 38161 + 1237 = 39398, consistent with equals over
     * the same two fields.
     */
    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(this.isValviRoProtectionAllowed);
        return Boolean.hashCode(this.isDradaVoDetectionAllowed) + (result * 31);
    }

    @Override
    public final String toString() {
        return "CalibrationFailedUIState(isValviRoProtectionAllowed=" + this.isValviRoProtectionAllowed + ", isDradaVoDetectionAllowed=" + this.isDradaVoDetectionAllowed + ")";
    }
}
