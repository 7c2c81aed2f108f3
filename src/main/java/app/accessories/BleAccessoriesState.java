/*
 * Holds four immutable permission flags for wireless accessories: emergency call, emergency
 * message, emergency ambient listening and walkie-talkie. Because the fields are final, a change
 * means building a new instance with copy, whose bit mask picks which flags carry over from an
 * existing state; FlagUpdater uses this to replace one flag at a time in a state flow. equals,
 * hashCode and toString all cover the same four fields, so two states with equal flags compare
 * equal and hash alike, which matters to a StateFlow, since it does not emit a value equal to its
 * current one.
 */
package app.accessories;

import com.horcrux.svg.g0_2;

import hashing.HashCodes;

public final class BleAccessoriesState {

    public final boolean isEmergencyCallAllowed;

    public final boolean isEmergencyMessageAllowed;

    public final boolean isEmergencyAmbientListeningAllowed;

    public final boolean isWalkieTalkieAllowed;

    public BleAccessoriesState(
            boolean isEmergencyCallAllowed,
            boolean isEmergencyMessageAllowed,
            boolean isEmergencyAmbientListeningAllowed,
            boolean isWalkieTalkieAllowed) {

        this.isEmergencyCallAllowed = isEmergencyCallAllowed;
        this.isEmergencyMessageAllowed = isEmergencyMessageAllowed;
        this.isEmergencyAmbientListeningAllowed = isEmergencyAmbientListeningAllowed;
        this.isWalkieTalkieAllowed = isWalkieTalkieAllowed;
    }

    // Each set bit in the mask keeps the value of the given state instead of the passed one.
    public static BleAccessoriesState copy(
            BleAccessoriesState state,
            boolean emergencyCallAllowed,
            boolean emergencyMessageAllowed,
            boolean emergencyAmbientListeningAllowed,
            boolean walkieTalkieAllowed,
            int mask) {

        // Bit 1 maps to the emergency call flag, 2 to message, 4 to ambient listening and 8 to
        // walkie-talkie. For example, mask 7 (1+2+4) keeps the first three flags from state and
        // takes only walkieTalkieAllowed from the arguments, while mask 0 ignores state entirely;
        // state is dereferenced only for set bits, so it must be non-null whenever any of these
        // bits is set.
        return new BleAccessoriesState(
                (mask & 1) != 0 ? state.isEmergencyCallAllowed : emergencyCallAllowed,
                (mask & 2) != 0 ? state.isEmergencyMessageAllowed : emergencyMessageAllowed,
                (mask & 4) != 0 ? state.isEmergencyAmbientListeningAllowed : emergencyAmbientListeningAllowed,
                (mask & 8) != 0 ? state.isWalkieTalkieAllowed : walkieTalkieAllowed
        );
    }

    @Override
    public final boolean equals(Object obj) {

        if (this == obj) return true;
        if (!(obj instanceof BleAccessoriesState)) return false;

        BleAccessoriesState other = (BleAccessoriesState) obj;

        if (this.isEmergencyCallAllowed != other.isEmergencyCallAllowed) return false;
        if (this.isEmergencyMessageAllowed != other.isEmergencyMessageAllowed) return false;
        if (this.isEmergencyAmbientListeningAllowed != other.isEmergencyAmbientListeningAllowed) return false;

        return this.isWalkieTalkieAllowed == other.isWalkieTalkieAllowed;
    }

    @Override
    public final int hashCode() {

        // Folds the first three flags with factor 31 through HashCodes.mix and then adds the
        // fourth, so every field that equals compares also feeds the hash.
        int hash = HashCodes.mix(HashCodes.mix(Boolean.hashCode(isEmergencyCallAllowed) * 31, 31, isEmergencyMessageAllowed),
                31, isEmergencyAmbientListeningAllowed);

        return Boolean.hashCode(isWalkieTalkieAllowed) + hash;
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder("BLEWirelessAccessoriesUIState(isEmergencyCallAllowed=");

        sb.append(isEmergencyCallAllowed)
                .append(", isEmergencyMessageAllowed=").append(isEmergencyMessageAllowed)
                .append(", isEmergencyAmbientListeningAllowed=").append(isEmergencyAmbientListeningAllowed)
                .append(", isWalkieTalkieAllowed=");

        return g0_2.l(sb, isWalkieTalkieAllowed, ")");
    }
}
