/*
 * Int iterator over a progression from first toward last by step; a range whose direction
 * disagrees with the sign of step starts with pending false, so nextInt throws at once.
 */
package util.range;

import app.util6.ServiceOrderCallback;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends ServiceOrderCallback {
    public final int step;
    public final int last;
    public boolean pending;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean hasElements = true;
        if (step <= 0 ? first < last : first > last) {
            hasElements = false;
        }
        this.pending = hasElements;
        this.next = !hasElements ? last : first;
    }

    @Override
    public final int nextInt() {
        int i = this.next;
        // Reaching last clears pending instead of stepping, so 1 to 3 by 1 yields 1, 2, 3 and then
        // throws; last must be first plus whole steps.
        if (i == this.last) {
            if (!this.pending) {
                throw new NoSuchElementException();
            }
            this.pending = false;
            return i;
        }
        this.next = this.step + i;
        return i;
    }

    @Override
    public final boolean hasNext() {
        return this.pending;
    }
}
