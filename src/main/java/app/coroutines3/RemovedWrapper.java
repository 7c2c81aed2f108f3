/*
 * Immutable wrapper around a BeaconScanner node, printed by toString as Removed[node].
 */
package app.coroutines3;

public final class RemovedWrapper {

    public final BeaconScanner node;

    public RemovedWrapper(BeaconScanner node) {
        this.node = node;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.node + "]";
    }
}
