/*
 * Closed int range first..last whose equality, hash and emptiness ignore step; every empty range
 * equals every other.
 */
package util.range;

public final class IntRange extends IntProgression {
    /**
     * Canonical empty range, since 1 > 0.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // All empty ranges compare equal, e.g. 5..3 and 1..0, matching the shared -1 hash
            // below.
            if (isEmpty() && ((IntRange) obj).isEmpty()) {
                return true;
            }
            IntRange intRange = (IntRange) obj;
            if (this.first == intRange.first && this.last == intRange.last) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For 2..5 this gives 2*31+5 = 67; int overflow just wraps.
        return (this.first * 31) + this.last;
    }

    @Override
    public final boolean isEmpty() {
        if (this.first > this.last) {
            return true;
        }
        return false;
    }

    /**
     * Tests only the bounds, so with step 2 the range 1..5 still contains 2.
     */
    public final boolean contains(int i) {
        if (this.first > i || i > this.last) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }
}
